package com.meltarix.portal.android.onlinestorage.fragment.navigation

/** A section that can go back to its first folder, e.g. when the account changes. */
interface NavigationStateResetter {
    fun resetNavigationState()
}
