/*
 * Draws a sticky section header over the top of a RecyclerView laid out by a LinearLayoutManager.
 * On each frame onDrawOver takes the first visible position and asks StickyHeaderInterface for the
 * header that owns it. It then inflates and binds a fresh header view and measures it at the
 * parent's width. If the child touching the header's bottom edge is itself a header, the current
 * header is drawn shifted up so the next one pushes it away. Otherwise the header is drawn at the
 * top.
 */
package com.meltarix.portal.mail.maillist.view.adapter

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.R

class HeaderItemDecoration(
    private val stickyHeaderInterface: StickyHeaderInterface,
    private val dividerHeight: Int
) : RecyclerView.ItemDecoration() {

    private var stickyHeaderHeight: Int = 0

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        // The cast throws a ClassCastException if the list uses any other layout manager.
        val layouManager = parent.layoutManager as LinearLayoutManager

        val topChildPosition = layouManager.findFirstVisibleItemPosition()
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return
        }

        val currentHeader = getHeaderForItemOrNull(topChildPosition, parent) ?: return

        // The header must be measured and laid out first, because its bottom is 0 until layout
        // runs.
        fixLayoutSize(parent, currentHeader)

        // If no child is found at the header's bottom edge, nothing is drawn this frame.
        val childInContact = getChildInContact(parent, currentHeader.bottom) ?: return

        val childPosition = parent.getChildAdapterPosition(childInContact)
        if (childPosition == RecyclerView.NO_POSITION) {
            return
        }

        // The next header pushes the sticky header up out of the way
        if (stickyHeaderInterface.isHeader(childPosition)) {
            moveHeader(c, currentHeader, childInContact)
            return
        }

        drawHeader(c, currentHeader)
    }

    /**
     * A new header view is inflated and bound on every call, so each frame draws with up-to-date
     * data for headerPosition.
     */
    private fun getHeaderForItemOrNull(itemPosition: Int, parent: RecyclerView): View? {
        val headerPosition: Int = stickyHeaderInterface.getHeaderPositionForItem(itemPosition)
        if (headerPosition == RecyclerView.NO_POSITION) {
            return null
        }
        val layout =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.mail_list_header_item, parent, false)
        stickyHeaderInterface.bindHeaderData(parent.context, layout, headerPosition)
        return layout
    }

    /**
     * The width is exact at the parent's width and the height is unspecified, so the header takes
     * its natural height; getChildMeasureSpec subtracts the parent's padding. For example, a width
     * of 1080 with 16 padding on each side and MATCH_PARENT gives exactly 1048.
     */
    private fun fixLayoutSize(parent: ViewGroup, view: View) {

        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec =
            View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

        val childWidthSpec = ViewGroup.getChildMeasureSpec(
            widthSpec,
            parent.paddingLeft + parent.paddingRight,
            view.layoutParams.width
        )
        val childHeightSpec = ViewGroup.getChildMeasureSpec(
            heightSpec,
            parent.paddingTop + parent.paddingBottom,
            view.layoutParams.height
        )

        view.measure(childWidthSpec, childHeightSpec)

        view.layout(
            0, 0, view.measuredWidth,
            view.measuredHeight.also { stickyHeaderHeight = it })
    }

    /**
     * Returns the first child whose span overlaps the contact point widened by dividerHeight on
     * each side. For example, with contactPoint 100 and dividerHeight 2, a child spanning 95..130
     * matches (130 > 98 and 95 <= 102), but one starting at 103 does not.
     */
    private fun getChildInContact(parent: RecyclerView, contactPoint: Int): View? {

        var childInContact: View? = null

        for (child in parent.children) {

            if (child.bottom > contactPoint - dividerHeight && child.top <= dividerHeight + contactPoint) {

                childInContact = child
                break
            }
        }
        return childInContact
    }

    private fun drawHeader(c: Canvas, header: View) {
        c.save()
        // Translating by zero leaves the header at the top of the list.
        c.translate(0F, 0F)
        header.draw(c)
        c.restore()
    }

    private fun moveHeader(c: Canvas, currentHeader: View, nextHeader: View) {
        c.save()
        // The offset puts the header's bottom on the next header's top: a next top of 60 with a
        // height of 100 gives -40, drawing the header 40 px above the top edge.
        c.translate(0F, (nextHeader.top - currentHeader.height).toFloat())
        currentHeader.draw(c)
        c.restore()
    }
}
