package com.meltarix.portal.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView

class AnimatedBottomNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.bottomNavigationStyle,
) : BottomNavigationView(context, attrs, defStyleAttr) {

    fun hide() {
        if (visibility != View.VISIBLE) return
        animate().translationY(height.toFloat()).setDuration(ANIMATION_MILLIS)
            .withEndAction { visibility = View.GONE }
    }

    fun show() {
        animate().cancel()
        if (visibility == View.VISIBLE && translationY == 0f) return
        visibility = View.VISIBLE
        animate().translationY(0f).setDuration(ANIMATION_MILLIS)
    }

    private companion object {
        const val ANIMATION_MILLIS = 200L
    }
}
