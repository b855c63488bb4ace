/*
 * Fills its bounds with a scrim and cuts a transparent circle near the right edge, offset from the
 * top or the bottom, which each subclass fixes.
 */
package com.meltarix.portal.android.onlinestorage.spotlight

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

open class CutoutDrawable(
    @ColorInt private val scrim: Int,
    private val radius: Float,
    private val marginRight: Float,
    private val marginVertical: Float,
    private val atBottom: Boolean,
) : Drawable() {
    /**
     * CLEAR zeroes every pixel it covers, so drawing the circle with it cuts the hole out of the
     * scrim.
     */
    private val clear = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.TRANSPARENT
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        // The offscreen layer confines CLEAR to the scrim just drawn; without it the hole would
        // also erase what the canvas held underneath. restoreToCount composites the layer back.
        val layer = canvas.saveLayer(b.left.toFloat(), b.top.toFloat(), b.right.toFloat(), b.bottom.toFloat(), null)
        canvas.drawColor(scrim)
        // At the bottom with bottom 1000, marginVertical 16 and radius 40, cy is 944, leaving the
        // circle's edge 16 px inside; cx does the same from the right.
        val cy = if (atBottom) b.bottom - marginVertical - radius else b.top + marginVertical + radius
        canvas.drawCircle(b.right - marginRight - radius, cy, radius, clear)
        canvas.restoreToCount(layer)
    }

    override fun setAlpha(alpha: Int) = Unit

    override fun setColorFilter(colorFilter: ColorFilter?) = Unit

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}

class RightBottomCutoutDrawable private constructor(scrim: Int, radius: Float, marginRight: Float, marginBottom: Float) :
    CutoutDrawable(scrim, radius, marginRight, marginBottom, true) {
    companion object {
        /**
         * create takes scrim last, unlike the constructor.
         */
        fun create(radiusPx: Float, marginRightPx: Float, marginBottomPx: Float, @ColorInt scrim: Int): Drawable =
            RightBottomCutoutDrawable(scrim, radiusPx, marginRightPx, marginBottomPx)
    }
}

class RightTopCutoutDrawable private constructor(scrim: Int, radius: Float, marginRight: Float, marginTop: Float) :
    CutoutDrawable(scrim, radius, marginRight, marginTop, false) {
    companion object {
        fun create(radiusPx: Float, marginRightPx: Float, marginTopPx: Float, @ColorInt scrim: Int): Drawable =
            RightTopCutoutDrawable(scrim, radiusPx, marginRightPx, marginTopPx)
    }
}
