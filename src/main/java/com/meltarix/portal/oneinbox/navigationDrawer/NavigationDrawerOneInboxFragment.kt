package com.meltarix.portal.oneinbox.navigationDrawer

import android.os.Bundle
import com.meltarix.portal.navigationDrawer.FolderListDrawerContent
import com.meltarix.portal.navigationDrawer.repo.NavigationDrawerRepo

/** The folders of an account with the one inbox: the categories first, then the other folders. */
class NavigationDrawerOneInboxFragment : FolderListDrawerContent() {
    override val fragmentTag = "NavigationDrawerOneInboxFragment"

    override fun folders(repo: NavigationDrawerRepo, accountUuid: String) = repo.observeOneInboxFoldersFlow(accountUuid)

    companion object {
        @JvmStatic
        fun newInstance(args: Bundle) = NavigationDrawerOneInboxFragment().apply { arguments = Bundle(args) }
    }
}
