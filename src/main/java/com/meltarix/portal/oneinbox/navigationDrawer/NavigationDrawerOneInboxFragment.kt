/*
 * Drawer content that lists the folders emitted by the repository's one-inbox flow for an account
 * uuid.
 */
package com.meltarix.portal.oneinbox.navigationDrawer

import android.os.Bundle
import com.meltarix.portal.navigationDrawer.FolderListDrawerContent
import com.meltarix.portal.navigationDrawer.repo.NavigationDrawerRepo

class NavigationDrawerOneInboxFragment : FolderListDrawerContent() {
    override val fragmentTag = "NavigationDrawerOneInboxFragment"

    override fun folders(repo: NavigationDrawerRepo, accountUuid: String) = repo.observeOneInboxFoldersFlow(accountUuid)

    companion object {
        // The args are copied into a new Bundle, so later puts into the caller's bundle don't
        // reach the fragment's arguments.
        @JvmStatic
        fun newInstance(args: Bundle) = NavigationDrawerOneInboxFragment().apply { arguments = Bundle(args) }
    }
}
