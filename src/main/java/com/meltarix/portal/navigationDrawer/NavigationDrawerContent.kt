package com.meltarix.portal.navigationDrawer

import com.meltarix.portal.mail.maillist.view.Folder

/** The folder part of the mail drawer (classic tree or one-inbox categories). */
interface NavigationDrawerContent {
    val fragmentTag: String
    fun updateAccount(accountId: Long)
    fun updateFolder(folder: Folder)
}
