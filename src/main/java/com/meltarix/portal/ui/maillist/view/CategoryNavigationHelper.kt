package com.meltarix.portal.ui.maillist.view

/**
 * Navigation category helper manages the visibility of the 'NEW' indicator.
 */
class CategoryNavigationHelper {

    private val folderIdHasNewUnreadMailsMap = mutableMapOf<Long, Boolean>()

    fun setNewLabelVisibility(folderId: Long, hasNewUnreadMails: Boolean) {
        folderIdHasNewUnreadMailsMap[folderId] = hasNewUnreadMails
    }

    fun getNewLabelVisibility(folderId: Long): Boolean {
        // Folders never set default to false, so the indicator stays hidden.
        return folderIdHasNewUnreadMailsMap[folderId] ?: false
    }

}
