/*
 * Implemented by sections that can put their navigation back into its starting state.
 */
package com.meltarix.portal.android.onlinestorage.fragment.navigation

interface NavigationStateResetter {
    fun resetNavigationState()
}
