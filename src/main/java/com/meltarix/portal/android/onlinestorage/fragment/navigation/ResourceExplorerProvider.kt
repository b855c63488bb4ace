/*
 * Supplies explorer fragments and their tags. The browser fragment starts at a segment built from
 * the parent id and name, plus an optional target id. The browser tag and the resource-explorer
 * navigation tag are both BrowserFragment.TAG, and trash uses TrashFragment.TAG.
 */
package com.meltarix.portal.android.onlinestorage.fragment.navigation

import androidx.fragment.app.Fragment
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManagerFactory
import com.meltarix.portal.android.onlinestorage.explorer.type.BrowserFragment
import com.meltarix.portal.android.onlinestorage.explorer.type.TargetOperationFragment
import com.meltarix.portal.android.onlinestorage.explorer.type.TrashFragment

class ResourceExplorerProvider {
    fun provideBrowserExplorerFragment(parentId: String, parentName: String, targetId: String?): Fragment =
        BrowserFragment.newInstance(NavigationManagerFactory.createSegment(parentId, parentName), targetId)

    fun provideBrowserExplorerFragmentTag(): String = BrowserFragment.TAG

    fun provideTargetResourceExplorerFragmentInstance(): Fragment = TargetOperationFragment()

    fun provideResourceExplorerNavigationTag(): String = BrowserFragment.TAG

    fun provideTrashExplorerNavigationTag(): String = TrashFragment.TAG
}
