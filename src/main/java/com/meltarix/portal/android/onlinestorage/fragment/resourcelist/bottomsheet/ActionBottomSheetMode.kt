package com.meltarix.portal.android.onlinestorage.fragment.resourcelist.bottomsheet

/** Where the add sheet is opened: in a folder list, or in the photos, where no folder can be made. */
enum class ActionBottomSheetMode(val value: Int) {
    FILES(0),
    TIMELINE(1),
    ;

    companion object {
        fun fromValue(value: Int): ActionBottomSheetMode? = entries.firstOrNull { it.value == value }
    }
}
