/*
 * Classic drawer variant that lists an account's non-smart-inbox folders followed by its smart
 * inbox folders.
 */
package com.meltarix.portal.navigationDrawer.classic

import android.os.Bundle
import com.meltarix.portal.navigationDrawer.FolderListDrawerContent
import com.meltarix.portal.navigationDrawer.repo.NavigationDrawerRepo
import kotlinx.coroutines.flow.combine

class NavigationDrawerClassicFragment : FolderListDrawerContent() {
    override val fragmentTag = "NavigationDrawerClassicFragment"

    override fun folders(repo: NavigationDrawerRepo, accountUuid: String) =
        repo.observeNonSmartInboxFoldersFlow(accountUuid).combine(repo.observeSmartInboxFoldersFlow(accountUuid)) { a, b -> a + b }

    companion object {
        @JvmStatic
        fun newInstance(args: Bundle) = NavigationDrawerClassicFragment().apply { arguments = Bundle(args) }
    }
}
