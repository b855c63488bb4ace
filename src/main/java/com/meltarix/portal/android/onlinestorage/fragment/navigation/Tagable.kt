/*
 * Exposes a navigation tag string for the implementer.
 */
package com.meltarix.portal.android.onlinestorage.fragment.navigation

interface Tagable {
    val navigationTag: String
}
