/*
 * Reads from private shared preferences whether normal or compact app widgets are in use.
 */
package com.meltarix.portal.ui.appwidget.config.data

import android.content.Context

class AppWidgetDatabase(context: Context) {
    private val preferences = context.getSharedPreferences("app_widgets", Context.MODE_PRIVATE)

    val isUsingNormalWidget: Boolean
        get() = preferences.getInt(NORMAL_WIDGETS, 0) > 0

    val isUsingCompactWidget: Boolean
        get() = preferences.getInt(COMPACT_WIDGETS, 0) > 0

    private companion object {
        const val NORMAL_WIDGETS = "normal.widgets"
        const val COMPACT_WIDGETS = "compact.widgets"
    }
}
