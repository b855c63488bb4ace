/*
 * Tints every layer of a Lottie animation with the empty-state color.
 */
package com.meltarix.portal.android.onlinestorage.utils

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.meltarix.portal.android.onlinestorage.module.R

fun LottieAnimationView.applyColorFilters() {
    val color = ContextCompat.getColor(context, R.color.cloud_empty_state)
    // The ** key path matches every layer, and SRC_ATOP keeps each layer's alpha while replacing
    // its color.
    addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) { PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP) }
}
