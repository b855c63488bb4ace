package com.meltarix.portal.mail.maillist.view.spotlight

import com.google.android.material.shape.EdgeTreatment
import com.google.android.material.shape.ShapePath

/** Draws [other] (e.g. an arrow) [offset] pixels before the end of the edge instead of at its middle. */
class OffsetFromEndEdgeTreatment(private val other: EdgeTreatment, private val offset: Float) : EdgeTreatment() {
    override fun getEdgePath(length: Float, center: Float, interpolation: Float, shapePath: ShapePath) {
        other.getEdgePath(length, length - offset, interpolation, shapePath)
    }
}
