/*
 * Holds a folder's id, type and expiry day count together.
 */
package com.meltarix.portal.mail.maillist.view.adapter

data class MailListAdapterFolderUpdate(val folderId: Long, val folderType: Int, val folderExpiryDays:Int)
