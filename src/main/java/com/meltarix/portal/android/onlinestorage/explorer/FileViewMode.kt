/*
 * Layouts for showing folder contents; the list layout is the default.
 */
package com.meltarix.portal.android.onlinestorage.explorer

enum class FileViewMode {
    GRID,
    LIST,
    ;

    companion object {
        @JvmField
        val DEFAULT_VIEW_MODE = LIST
    }
}
