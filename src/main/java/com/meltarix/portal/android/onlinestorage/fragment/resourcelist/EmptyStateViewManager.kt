/*
 * Controls an empty-state container inside a given layout, made of a title, a description, an
 * action button and an animation view that plays either a Lottie animation or an animated vector
 * drawable. The resource-id overload of showState turns -1 ids into null and delegates to the
 * string overload. That overload resets every child and then shows only the parts that were
 * passed. The last animation passed is remembered, so isShowingLoadingAnimation can report whether
 * the loading animation is on screen. animateIfVisible restarts a vector animation from its
 * beginning.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.EmptyStateAnimation.LottieAnimation
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.EmptyStateAnimation.VectorDrawableAnimation
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.utils.applyColorFilters

/**
 * The views are looked up once here, so the passed layout must contain empty_state_container and
 * all of its children.
 */
class EmptyStateViewManager(layoutOwningEmptyState: View) {

    private val emptyStateView = layoutOwningEmptyState.findViewById<View>(R.id.empty_state_container)
    private val title = emptyStateView.findViewById<TextView>(R.id.empty_state_title)
    private val description = emptyStateView.findViewById<TextView>(R.id.empty_state_description)
    private val action = emptyStateView.findViewById<Button>(R.id.empty_state_action)
    private val animationView = emptyStateView.findViewById<LottieAnimationView>(R.id.empty_state_animation)
    /**
     * Stored even when its resource is -1, so it always reflects the most recent showState
     * request.
     */
    private var currentEmptyStateAnimation: EmptyStateAnimation? = null

    /**
     * Shows the [emptyStateView] and sets all passed parameters.
     * Passing null values will dismiss previously passed values.
     *
     * @param titleText text of the title
     * @param descriptionText text of the description
     * @param emptyStateAnimation animation to show, if it has an animation resource
     * @param actionText text of the action button
     * @param actionCallback will be called if the user clicks the action button
     */
    fun showState(
        titleText: String? = null,
        descriptionText: String? = null,
        emptyStateAnimation: EmptyStateAnimation? = null,
        actionText: String? = null,
        actionCallback: () -> Unit = {}
    ) {
        emptyStateView.visibility = View.VISIBLE

        // Every child is reset first, so nothing from an earlier call survives. Title, description
        // and animation become INVISIBLE and keep their space, while the button becomes GONE.
        this.description.visibility = View.INVISIBLE
        animationView.visibility = View.INVISIBLE
        this.title.visibility = View.INVISIBLE
        this.action.visibility = View.GONE
        // Drops the previous callback, so an old action cannot fire from a state that no longer
        // offers it.
        this.action.setOnClickListener(null)

        if (titleText != null) {
            this.title.text = titleText
            this.title.visibility = View.VISIBLE
        }
        if (descriptionText != null) {
            this.description.text = descriptionText
            this.description.visibility = View.VISIBLE
        }
        currentEmptyStateAnimation = emptyStateAnimation
        // A resource of -1 means there is nothing to play, and the animation view then stays
        // invisible from the reset above.
        if (emptyStateAnimation != null && emptyStateAnimation.animationResource != -1) {
            setAnimation(emptyStateAnimation)
        }

        if (actionText != null) {
            this.action.visibility = View.VISIBLE
            this.action.text = actionText
            this.action.setOnClickListener {
                actionCallback()
            }
        }
    }

    private fun setAnimation(animation: EmptyStateAnimation) {
        animationView.visibility = View.VISIBLE
        when (animation) {
            is LottieAnimation -> {
                animationView.setAnimation(animation.animationResource)
                animationView.playAnimation()
                // When shouldLoop is true the animation repeats forever. A repeat count of 0 plays
                // it exactly once.
                if (animation.shouldLoop) {
                    animationView.repeatCount = LottieDrawable.INFINITE
                } else {
                    animationView.repeatCount = 0
                }
                animationView.applyColorFilters()
            }
            is VectorDrawableAnimation -> {
                val animVecDrawable = AnimatedVectorDrawableCompat.create(
                    animationView.context,
                    animation.animationResource
                )
                animationView.setImageDrawable(animVecDrawable)
                // create returns null when the resource cannot be loaded as an animated vector, so
                // such a resource makes this throw.
                animVecDrawable!!.start()
            }
        }
    }

    /**
     * Generates Java overloads for the trailing default parameters.
     */
    @JvmOverloads
    fun showState(
        @StringRes titleRes: Int = -1,
        @StringRes descriptionRes: Int = -1,
        emptyStateAnimation: EmptyStateAnimation? = null,
        @StringRes actionTextRes: Int = -1,
        actionCallback: () -> Unit = { }
    ) {

        // For example, passing only titleRes = R.string.x shows that title, hides the description,
        // and leaves the button GONE with no click listener.
        showState(
            titleText = getStringOrNull(titleRes),
            descriptionText = getStringOrNull(descriptionRes),
            emptyStateAnimation = emptyStateAnimation,
            actionText = getStringOrNull(actionTextRes),
            actionCallback = actionCallback
        )
    }

    /**
     * This method does not change the state except the visibility.
     */
    fun setVisible(visible: Boolean) {
        emptyStateView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun isShowingLoadingAnimation(): Boolean {
        val currentAnimation = currentEmptyStateAnimation

        // This checks the container's visibility and the remembered request, not whether the
        // animation view itself was made visible.
        return emptyStateView.visibility == View.VISIBLE &&
                currentAnimation is LottieAnimation &&
                currentAnimation.animationResource == R.raw.cloud_empty_state_folder_loading
    }

    fun animateIfVisible() {
        if (emptyStateView.visibility == View.VISIBLE) {
            // Only vector drawables are restarted, and stop followed by start replays them from
            // the beginning. A Lottie animation is left as it is.
            if (animationView.getDrawable() is AnimatedVectorDrawableCompat) {
                (animationView.getDrawable() as AnimatedVectorDrawableCompat).stop()
                (animationView.getDrawable() as AnimatedVectorDrawableCompat).start()
            }
        }
    }

    /**
     * -1 serves as the "no text" sentinel and maps to null, which hides the matching view.
     */
    private fun getStringOrNull(@StringRes stringRes: Int) =
        if (stringRes == -1) null else emptyStateView.context.getString(stringRes)
}
