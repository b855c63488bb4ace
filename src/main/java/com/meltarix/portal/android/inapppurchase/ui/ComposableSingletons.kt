package com.meltarix.portal.android.inapppurchase.ui

import androidx.compose.runtime.Composable

// Sample content that shows the view pager indicator with fixed values.
internal val viewPagerIndicatorSample: @Composable (() -> Unit) = { ViewPagerIndicator(5, 2) }
