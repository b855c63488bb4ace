/*
 * Two modes, each tied to a fixed integer; fromValue turns such an integer back into its mode.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist.bottomsheet

enum class ActionBottomSheetMode(val value: Int) {
    FILES(0),
    TIMELINE(1),
    ;

    companion object {
        /**
         * Any integer other than 0 or 1 gives null, so callers must handle a missing mode.
         */
        fun fromValue(value: Int): ActionBottomSheetMode? = entries.firstOrNull { it.value == value }
    }
}
