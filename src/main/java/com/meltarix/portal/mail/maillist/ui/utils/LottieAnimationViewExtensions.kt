/*
 * Recolors named layers of Lottie animations with app color resources, both for
 * LottieAnimationView and for Compose. Six layer names are each paired with a color resource. The
 * view path registers one color-filter callback per pair, while the Compose path builds one
 * remembered dynamic property per pair from colorFilterList. The pairs are listed separately in
 * applyLooksTint and colorFilterList, so a new layer must be added to both.
 */
package com.meltarix.portal.mail.maillist.ui.utils

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.annotation.ColorRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.compose.LottieDynamicProperties
import com.airbnb.lottie.compose.rememberLottieDynamicProperties
import com.airbnb.lottie.compose.rememberLottieDynamicProperty
import com.airbnb.lottie.model.KeyPath
import com.meltarix.portal.mail.maillist.R

fun LottieAnimationView.applyLooksTint() {
    colorFilter(resId = R.color.visualOutline, layerValue = "VisualOutline")
    colorFilter(resId = R.color.visualFill, layerValue = "VisualFill")
    colorFilter(resId = R.color.elementsOutline, layerValue = "ElementsOutline")
    colorFilter(resId = R.color.elementsShadow, layerValue = "ElementsShadow")
    colorFilter(resId = R.color.elementsFill, layerValue = "ElementsFill")
    colorFilter(resId = R.color.elementsFillDetails, layerValue = "ElementsFillDetails")
}

/**
 * The color is resolved from the current resources once, when the callback is registered, so a
 * later configuration change is not picked up until this runs again.
 */
private fun LottieAnimationView.colorFilter(@ColorRes resId: Int, layerValue: String) {
    val color = context.resources.getColor(resId, null)

    // The "**" wildcards on both sides match the named layer at any depth and every content below
    // it, for example a shape inside a group under VisualFill.
    val keyPath = KeyPath("**", layerValue, "**")
    // SRC_ATOP keeps each layer's own alpha and replaces only its color, so shapes keep their
    // outlines while taking on the resource color.
    addValueCallback(keyPath, LottieProperty.COLOR_FILTER) {
        PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }
}

/**
 * Must run inside composition because it reads LocalContext and uses remember-based builders. The
 * fixed list order keeps those remember calls in the same order across recompositions.
 */
@Composable
fun getLottieLooksAppliedDynamicProperties(): LottieDynamicProperties {
    val lottieLooksAppliedDynamicPropertiesList = colorFilterList.map { colorFilter ->
        val color = LocalContext.current.resources.getColor(colorFilter.first, null)

        // Targets the COLOR property, so the lambda's last expression, the resolved color int, is
        // the value applied to the matching layers.
        return@map rememberLottieDynamicProperty(
            property = LottieProperty.COLOR,
            "**", colorFilter.second, "**",
        ) {
            PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            color
        }
    }
    // Spreads the six properties into one object that a Lottie composable applies together.
    return rememberLottieDynamicProperties(*lottieLooksAppliedDynamicPropertiesList.toTypedArray())
}

/**
 * Each pair links a color resource to the layer name it tints; the order also fixes the order of
 * the remember calls above.
 */
private val colorFilterList = listOf(
    R.color.visualOutline to "VisualOutline",
    R.color.visualFill to "VisualFill",
    R.color.elementsOutline to "ElementsOutline",
    R.color.elementsShadow to "ElementsShadow",
    R.color.elementsFill to "ElementsFill",
    R.color.elementsFillDetails to "ElementsFillDetails",
)
