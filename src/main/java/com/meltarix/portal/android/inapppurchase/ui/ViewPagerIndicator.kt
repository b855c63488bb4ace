package com.meltarix.portal.android.inapppurchase.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** One dot per page of the purchase pager; the selected page's dot is dark. */
@Composable
fun ViewPagerIndicator(pageCount: Int, selectedPage: Int) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        repeat(pageCount) { page ->
            val color = if (page == selectedPage) Color(0xFF1C449B) else Color(0xFFB8C2D6)
            Box(Modifier.size(8.dp).background(color, CircleShape))
        }
    }
}

// Sample content that shows the view pager indicator with fixed values.
internal val viewPagerIndicatorSample: @Composable (() -> Unit) = { ViewPagerIndicator(5, 2) }
