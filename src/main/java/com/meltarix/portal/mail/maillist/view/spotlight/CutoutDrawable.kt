/*
 * Paints a solid colour over the drawable's whole bounds except for one circular hole near the
 * top-right corner, which gives a scrim with a cutout. The companion factory turns dp values into
 * pixels and adds the radius to both margins, so the margins measure the gap to the circle's edge
 * rather than to its centre. The hole's path is built once, from the bounds seen on the first
 * draw.
 */
package com.meltarix.portal.mail.maillist.view.spotlight

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Region
import android.graphics.drawable.Drawable

import androidx.annotation.ColorInt

import com.meltarix.portal.android.lib.util.DeviceUtils

class CutoutDrawable(
    private val radius: Float,
    private val marginRight: Float,
    private val marginTop: Float,
    @ColorInt private val backgroundColor: Int
) : Drawable() {
    override fun draw(canvas: Canvas) {
        // Fill everything except the circular hole
        canvas.clipPath(clipCircle, Region.Op.DIFFERENCE)
        canvas.drawColor(backgroundColor)
    }

    /**
     * Alpha and colour filters are ignored, so the colour is always drawn as given.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int {
        // The hole lets content behind show through, so the drawable can never be reported as
        // opaque.
        return PixelFormat.TRANSLUCENT
    }

    /**
     * Built lazily on first draw from the bounds at that moment, so later bounds changes do not
     * move the hole.
     */
    private val clipCircle by lazy {
        Path().apply {
            addCircle(
                bounds.right - marginRight,
                bounds.top + marginTop,
                radius,
                Path.Direction.CCW
            )
        }
    }

    companion object {
        fun create(
            radius: Float,
            marginRight: Float,
            marginTop: Float,
            context: Context,
            @ColorInt backgroundColor: Int
        ): CutoutDrawable {
            val pixelRadius = DeviceUtils.dpToPx(context, radius)
            // With radius r and margin m, both in pixels, the centre sits r + m from the right
            // edge, so the circle's rim stays m inside it; the top margin works the same way.
            return CutoutDrawable(
                pixelRadius,
                pixelRadius + DeviceUtils.dpToPx(context, marginRight),
                pixelRadius + DeviceUtils.dpToPx(context, marginTop),
                backgroundColor
            )
        }
    }
}
