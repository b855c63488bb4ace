package com.meltarix.portal.android.onlinestorage.spotlight

/** Decides which hints are shown: each spotlight once. */
class SpotlightManager(private val store: SpotlightStore) {
    /** The hints: at the add button of the files, and at the search of the photos. */
    enum class Spotlight { FAB, GEO_SEARCH }

    /** True the first time it is asked for a spotlight, which then counts as shown. */
    fun showOnce(spotlight: Spotlight): Boolean {
        if (store.isShown(spotlight)) return false
        store.setShown(spotlight)
        return true
    }
}
