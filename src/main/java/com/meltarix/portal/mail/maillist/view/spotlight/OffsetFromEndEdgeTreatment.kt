/*
 * Draws a wrapped edge treatment a fixed offset back from the edge's end, ignoring the center it
 * is given.
 */
package com.meltarix.portal.mail.maillist.view.spotlight

import com.google.android.material.shape.EdgeTreatment
import com.google.android.material.shape.ShapePath

class OffsetFromEndEdgeTreatment(private val other: EdgeTreatment, private val offset: Float) : EdgeTreatment() {
    override fun getEdgePath(length: Float, center: Float, interpolation: Float, shapePath: ShapePath) {
        // For example, with a length of 200 and an offset of 24, the center becomes 176.
        other.getEdgePath(length, length - offset, interpolation, shapePath)
    }
}
