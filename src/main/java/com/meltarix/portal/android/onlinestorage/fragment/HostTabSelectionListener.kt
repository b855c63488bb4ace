package com.meltarix.portal.android.onlinestorage.fragment

/** A section of the storage tab that wants to know when the tab is selected again. */
interface HostTabSelectionListener {
    fun onThisTabSelected()

    fun isAllinOne(): Boolean
}
