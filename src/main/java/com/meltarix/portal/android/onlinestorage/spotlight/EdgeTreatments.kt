/*
 * Wraps a Material EdgeTreatment, replacing the given center with a fixed distance from one end.
 */
package com.meltarix.portal.android.onlinestorage.spotlight

import com.google.android.material.shape.EdgeTreatment
import com.google.android.material.shape.ShapePath

abstract class OffsetFromEndEdgeTreatment(private val edge: EdgeTreatment, protected val offsetFromEnd: Float) : EdgeTreatment() {
    protected abstract fun position(length: Float): Float

    override fun getEdgePath(length: Float, center: Float, interpolation: Float, shapePath: ShapePath) =
        edge.getEdgePath(length, position(length), interpolation, shapePath)
}

class OffsetFromEndBottomEdgeTreatment(edge: EdgeTreatment, offsetFromEndPx: Float) : OffsetFromEndEdgeTreatment(edge, offsetFromEndPx) {
    override fun position(length: Float) = offsetFromEnd
}

class OffsetFromEndTopEdgeTreatment(edge: EdgeTreatment, offsetFromEndPx: Float) : OffsetFromEndEdgeTreatment(edge, offsetFromEndPx) {
    /**
     * Material draws each edge clockwise from its own start corner, so on a 300 px edge with
     * offset 50 the top edge gets 250 and the bottom 50, both 50 from the right.
     */
    override fun position(length: Float) = length - offsetFromEnd
}
