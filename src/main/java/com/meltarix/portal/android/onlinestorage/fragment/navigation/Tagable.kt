package com.meltarix.portal.android.onlinestorage.fragment.navigation

/** A section of the storage tab that the drawer can tell apart by its tag. */
interface Tagable {
    val navigationTag: String
}
