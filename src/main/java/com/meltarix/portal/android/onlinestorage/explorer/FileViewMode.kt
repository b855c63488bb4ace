package com.meltarix.portal.android.onlinestorage.explorer

/** How a folder's content is laid out. */
enum class FileViewMode {
    GRID,
    LIST,
    ;

    companion object {
        @JvmField
        val DEFAULT_VIEW_MODE = LIST
    }
}
