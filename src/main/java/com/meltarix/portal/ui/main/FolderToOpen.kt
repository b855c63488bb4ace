/*
 * Names an account's folder to open, whose folder may be null.
 */
package com.meltarix.portal.ui.main

import com.meltarix.portal.mail.maillist.view.Folder

data class FolderToOpen(
    val accountId: Long,
    val folder: Folder?,
    val folderType: Int,
    val hasSpecialFragment: Boolean
)
