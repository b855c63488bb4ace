/*
 * Lets a host tell the implementer that its tab was selected, and read isAllinOne.
 */
package com.meltarix.portal.android.onlinestorage.fragment

interface HostTabSelectionListener {
    fun onThisTabSelected()

    fun isAllinOne(): Boolean
}
