/*
 * Reports whether a spotlight should appear, marking it shown on the first query so later ones
 * return false.
 */
package com.meltarix.portal.android.onlinestorage.spotlight

class SpotlightManager(private val store: SpotlightStore) {
    enum class Spotlight { FAB, GEO_SEARCH }

    fun showOnce(spotlight: Spotlight): Boolean {
        if (store.isShown(spotlight)) return false
        store.setShown(spotlight)
        return true
    }
}
