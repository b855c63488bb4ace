/*
 * Drawer content contract: a fragment tag plus account and folder updates.
 */
package com.meltarix.portal.navigationDrawer

import com.meltarix.portal.mail.maillist.view.Folder

interface NavigationDrawerContent {
    val fragmentTag: String
    fun updateAccount(accountId: Long)
    fun updateFolder(folder: Folder)
}
