/*
 * Supplies the fast scroller's handle and bubble views. The inflated bubble is kept as a TextView
 * so that its text and offset can be served later.
 */
package com.meltarix.portal.android.onlinestorage.widget.scrollbar

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.futuremind.recyclerviewfastscroll.ScrollerViewProvider
import com.meltarix.portal.android.onlinestorage.module.R

class CustomScrollerViewProvider(private val handleDrawable: Drawable?, @LayoutRes private val bubbleLayout: Int) : ScrollerViewProvider() {
    private var bubble: TextView? = null

    /**
     * Falls back to the default handle drawable when none was given, and takes its size from
     * dimension resources.
     */
    override fun provideHandleView(container: ViewGroup): View = View(context).apply {
        background = handleDrawable ?: ContextCompat.getDrawable(context, R.drawable.cloud_scroll_handle)
        layoutParams = ViewGroup.LayoutParams(
            resources.getDimensionPixelSize(R.dimen.cloud_scroll_handle_width),
            resources.getDimensionPixelSize(R.dimen.cloud_scroll_handle_height),
        )
    }

    /**
     * Inflated without attaching; the container only provides layout params. The bubble layout's
     * root must be a TextView, or the cast throws.
     */
    override fun provideBubbleView(container: ViewGroup): View =
        (LayoutInflater.from(context).inflate(bubbleLayout, container, false) as TextView).also { bubble = it }

    /**
     * Throws until provideBubbleView has run, so the bubble must be provided first.
     */
    override fun provideBubbleTextView(): TextView = bubble!!

    /**
     * Half the bubble height, e.g. 48 px gives 24. It is 0 while no bubble exists.
     */
    override fun getBubbleOffset(): Int = bubble?.let { it.height / 2 } ?: 0
}
