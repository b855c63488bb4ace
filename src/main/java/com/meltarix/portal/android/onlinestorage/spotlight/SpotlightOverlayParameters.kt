/*
 * Works out, from one Spotlight value, the visuals of the overlay: the layout to inflate, a corner
 * cutout drawable filled with the scrim colour, and a rounded bubble shape with a triangular
 * pointer. All three are computed once in init, converting dp to pixels through the context. For
 * FAB, the cloud_bottom_padding dimension is added to the cutout's third argument.
 * setBottomMarginForText adds the same amount to the text's margin, whatever the Spotlight. Each
 * when has no else branch, so a new Spotlight value needs a branch in all three.
 */
package com.meltarix.portal.android.onlinestorage.spotlight

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.shape.TriangleEdgeTreatment
import com.meltarix.portal.android.lib.util.DeviceUtils
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.spotlight.SpotlightManager.Spotlight

internal class SpotlightOverlayParameters(
    val context: Context,
    val spotlight: SpotlightManager.Spotlight,
) {

    val layoutRes: Int

    val cutoutDrawable: Drawable

    val bubbleShape: ShapeAppearanceModel

    init {
        layoutRes = when (spotlight) {
            Spotlight.FAB -> R.layout.cloud_fab_spotlight_overlay
            Spotlight.GEO_SEARCH -> R.layout.cloud_timeline_search_spotlight_overlay
        }
        cutoutDrawable = when (spotlight) {
            // Worked example at density 2: 40dp becomes 80px and 4.5dp becomes 9px, so the third
            // argument is 9px plus the padding dimension in pixels.
            Spotlight.FAB -> RightBottomCutoutDrawable.create(
                dpToPx(40f),
                dpToPx(4.5f),
                dpToPx(4.5f) + bottomMarginToAccountForMailNavigationBar(),
                context.resources.getColor(R.color.cloud_spotlight_scrim, null)
            )
            Spotlight.GEO_SEARCH -> RightTopCutoutDrawable.create(
                dpToPx(22f),
                dpToPx(3f),
                dpToPx(6f),
                context.resources.getColor(R.color.cloud_spotlight_scrim, null)
            )
        }
        bubbleShape = when (spotlight) {
            Spotlight.FAB -> {
                // TriangleEdgeTreatment with inside set to false makes an 8dp triangle that points
                // outward from the bottom edge.
                ShapeAppearanceModel.Builder()
                    .setAllCorners(CornerFamily.ROUNDED, dpToPx(12f))
                    .setBottomEdge(
                        OffsetFromEndBottomEdgeTreatment(
                            TriangleEdgeTreatment(dpToPx(8f), false),
                            dpToPx(13f)
                        )
                    )
                    .build()
            }
            Spotlight.GEO_SEARCH -> {
                // This mirrors the FAB shape, but with a smaller 6dp pointer on the top edge.
                ShapeAppearanceModel.Builder()
                    .setAllCorners(CornerFamily.ROUNDED, dpToPx(12f))
                    .setTopEdge(
                        OffsetFromEndTopEdgeTreatment(
                            TriangleEdgeTreatment(dpToPx(6f), false),
                            dpToPx(11f)
                        )
                    )
                    .build()
            }
        }
    }

    fun setBottomMarginForText(text: TextView) {
        // The cast throws if the text's parent is not a FrameLayout.
        val layoutParams = text.layoutParams as FrameLayout.LayoutParams
        val originalLayoutParams = text.layoutParams as? ViewGroup.MarginLayoutParams
        // Both casts give the same object, so each call adds the padding on top of the current
        // margin. toInt truncates, so 24.5px becomes 24.
        layoutParams.bottomMargin = (originalLayoutParams?.bottomMargin ?: 0) + bottomMarginToAccountForMailNavigationBar().toInt()
        text.layoutParams = layoutParams
    }

    private fun bottomMarginToAccountForMailNavigationBar(): Float {
        // getDimension returns a value already scaled to pixels, so no dp conversion is needed.
        return context.resources.getDimension(R.dimen.cloud_bottom_padding)
    }

    private fun dpToPx(dp: Float): Float {
        return DeviceUtils.dpToPx(context, dp)
    }
}
