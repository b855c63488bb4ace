/*
 * Shows an empty-state placeholder: an animation above a title and a text, stacked vertically and
 * centred horizontally, filled from EmptyViewData.
 */
package com.meltarix.portal.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.meltarix.portal.mail.maillist.ui.utils.applyLooksTint
import com.meltarix.portal.ui.maillist.data.EmptyViewData

class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val animation = LottieAnimationView(context)
    private val title = TextView(context)
    private val text = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // Converts 160 dp to pixels; for example, a density of 2.0 gives a 320-pixel square for
        // the animation.
        val size = (160 * resources.displayMetrics.density).toInt()
        // Views are added in display order: animation, then title, then text.
        addView(animation, LayoutParams(size, size))
        addView(title)
        addView(text)
    }

    /**
     * Each call replaces the animation, tints it and starts it playing, then sets both texts from
     * string resource ids.
     */
    fun setEmptyViewData(data: EmptyViewData) {
        animation.setAnimation(data.emptyStateAnimRes)
        animation.applyLooksTint()
        animation.playAnimation()
        title.setText(data.emptyStateTitleTextId)
        text.setText(data.emptyStateContentTextId)
    }
}
