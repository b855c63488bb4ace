package com.meltarix.portal.ui.utils

import com.airbnb.lottie.LottieAnimationView
import com.meltarix.portal.mail.maillist.ui.utils.applyLooksTint as applyMailListLooksTint

/** Tints an empty-state animation in the app's colours. */
fun LottieAnimationView.applyLooksTint() = applyMailListLooksTint()
