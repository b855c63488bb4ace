/*
 * Holds the resource of an empty-state animation and its kind: a Lottie animation, which loops
 * unless told not to, or an animated vector drawable.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

import androidx.annotation.AnyRes

sealed class EmptyStateAnimation(@AnyRes val animationResource: Int) {
    class LottieAnimation @JvmOverloads constructor(animationResource: Int, val shouldLoop: Boolean = true) :
        EmptyStateAnimation(animationResource)

    class VectorDrawableAnimation(animationResource: Int) : EmptyStateAnimation(animationResource)
}
