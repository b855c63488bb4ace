/*
 * Shows a contact badge that flips on the Y axis between a front image and a rear face holding a
 * check mark. decideFlip chooses between an instant switch and a two-stage flip. flipOut turns the
 * badge edge-on, then its end callback swaps the faces using showRear and starts flipScale.
 * flipScale turns the badge back from -90° while scaling the check mark in. flipScale is built
 * only in onFinishInflate, so animated flips need that callback to have run first.
 */
package com.meltarix.portal.mail.maillist.ui.contactview

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.ui.lazyBindView
import com.meltarix.portal.mail.maillist.ui.lazyUnsync

class ContactBadge : FrameLayout, Animator.AnimatorListener {
    private val frontImageView: ImageView by lazyBindView(this, R.id.contactBadgeFrontImageView)
    private val backImageView: ImageView by lazyBindView(this, R.id.contactBadgeBackImageView)
    private val checkedImageView: ImageView by lazyBindView(this, R.id.contactBadgeCheckedImageView)
    // first half of the flip; its end listener switches the faces and starts flipScale
    private val flipOut: ObjectAnimator by lazyUnsync {
        ObjectAnimator.ofFloat(this, "rotationY", 0f, 90f).apply {
            duration = 150
            addListener(this@ContactBadge)
        }
    }
    private var showRear = false
    private lateinit var flipScale: AnimatorSet

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.contact_badge, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.contact_badge, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.contact_badge, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        createAnimations()
    }

    private fun createAnimations() {
        // This half starts at -90° rather than 90°, so it continues the turn begun by flipOut
        // instead of reversing it.
        val flip = ObjectAnimator.ofFloat(this, "rotationY", -90f, 0f)
        flip.interpolator = DecelerateInterpolator()
        flip.duration = 150
        val checkScale = ObjectAnimator.ofPropertyValuesHolder(checkedImageView,
            PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 0f, 1f))
        checkScale.duration = 200
        checkScale.interpolator = AccelerateDecelerateInterpolator()
        flipScale = AnimatorSet()
        flipScale.playTogether(flip, checkScale)
    }

    fun decideFlip(shouldShowRear: Boolean, isShowingRear: Boolean, animate: Boolean) {
        // The badge animates only when the face changes and animation is requested; for example
        // shouldShowRear true and isShowingRear false first shows the front face, then flips to
        // the rear.
        if (shouldShowRear != isShowingRear && animate) {
            updateVisibility(isShowingRear)
            // The end callback of flipOut reads this stored target to decide which face to show at
            // the midpoint.
            this.showRear = shouldShowRear
            // A hardware layer is used during the rotation and removed after 350 ms, which equals
            // flipOut's 150 ms plus checkScale's 200 ms, the longer part of flipScale.
            setLayerType(LAYER_TYPE_HARDWARE, null)
            // Any animation still running is cancelled before flipOut starts again.
            flipOut.cancel()
            flipScale.cancel()
            flipOut.start()
            postDelayed({ setLayerType(LAYER_TYPE_NONE, null) }, (250 + 100).toLong())
        } else {
            // Without animation, or with no change of face, the target face is shown at once.
            updateVisibility(shouldShowRear)
        }
    }

    private fun updateVisibility(showRear: Boolean) {
        if (showRear) {
            frontImageView.visibility = INVISIBLE
            backImageView.visibility = VISIBLE
            checkedImageView.visibility = VISIBLE
            setBackgroundResource(R.drawable.contact_badge_checked_background)
        } else {
            frontImageView.visibility = VISIBLE
            backImageView.visibility = INVISIBLE
            checkedImageView.visibility = INVISIBLE
            background = null
        }
    }

    val frontImage: ImageView
        get() = frontImageView

    fun setFrontImageDrawable(drawable: Drawable?) {
        frontImageView.setImageDrawable(drawable)
    }

    override fun onAnimationStart(animation: Animator) {}

    /**
     * This is registered only on flipOut, so it runs at the edge-on midpoint, where swapping the
     * faces cannot be seen, and then the second half of the flip starts.
     */
    override fun onAnimationEnd(animation: Animator) {
        updateVisibility(showRear)
        flipScale.start()
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
