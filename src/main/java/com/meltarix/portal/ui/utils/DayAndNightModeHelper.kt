package com.meltarix.portal.ui.utils

import android.content.Context
import android.content.res.Configuration

class DayAndNightModeHelper(private val context: Context) {
    fun isInDarkMode(): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
