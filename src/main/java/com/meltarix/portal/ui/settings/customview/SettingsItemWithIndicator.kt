/*
 * A settings row built in code: a title and an optional subtitle stacked on the left, and on the
 * right an indicator icon that can be set, tinted and animated.
 */
package com.meltarix.portal.ui.settings.customview

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

class SettingsItemWithIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val texts = LinearLayout(context).apply { orientation = VERTICAL }
    private val title = TextView(context).also { texts.addView(it) }
    /**
     * The subtitle stays gone and takes no space until setSubtitle is first called; nothing here
     * hides it again.
     */
    private val subtitle = TextView(context).apply { visibility = View.GONE }.also { texts.addView(it) }
    var indicatorIcon: ImageView? = ImageView(context)
        private set

    init {
        orientation = HORIZONTAL
        // A width of 0 with weight 1 lets the texts take all the width that the icon leaves.
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(indicatorIcon)
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun setSubtitle(text: String) {
        subtitle.text = text
        subtitle.visibility = View.VISIBLE
    }

    fun setIndicatorIcon(@DrawableRes icon: Int) {
        indicatorIcon?.setImageResource(icon)
    }

    fun setIndicatorIconTint(@ColorRes color: Int) {
        indicatorIcon?.setColorFilter(ContextCompat.getColor(context, color))
    }

    /**
     * Only an animatable drawable is started, such as an animated vector; any other drawable is
     * ignored.
     */
    fun startIndicatorIconAnimation() {
        (indicatorIcon?.drawable as? Animatable)?.start()
    }
}
