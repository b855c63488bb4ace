package com.meltarix.portal.android.onlinestorage.spotlight

import com.google.android.material.shape.EdgeTreatment
import com.google.android.material.shape.ShapePath

/**
 * Draws [edge] (a bubble's pointer) [offsetFromEnd] away from the end side (the right) of a shape
 * instead of at the middle of the edge. Material draws the top edge from left to right and the
 * bottom edge from right to left.
 */
abstract class OffsetFromEndEdgeTreatment(private val edge: EdgeTreatment, protected val offsetFromEnd: Float) : EdgeTreatment() {
    /** Where the pointer goes on an edge of [length], counted in the edge's own direction. */
    protected abstract fun position(length: Float): Float

    override fun getEdgePath(length: Float, center: Float, interpolation: Float, shapePath: ShapePath) =
        edge.getEdgePath(length, position(length), interpolation, shapePath)
}

class OffsetFromEndBottomEdgeTreatment(edge: EdgeTreatment, offsetFromEndPx: Float) : OffsetFromEndEdgeTreatment(edge, offsetFromEndPx) {
    override fun position(length: Float) = offsetFromEnd
}

class OffsetFromEndTopEdgeTreatment(edge: EdgeTreatment, offsetFromEndPx: Float) : OffsetFromEndEdgeTreatment(edge, offsetFromEndPx) {
    override fun position(length: Float) = length - offsetFromEnd
}
