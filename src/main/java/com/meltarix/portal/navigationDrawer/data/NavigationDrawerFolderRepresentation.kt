/*
 * Holds one folder with its type, icon resource, count and depth as read-only values that
 * subclasses share.
 */
package com.meltarix.portal.navigationDrawer.data

import com.meltarix.portal.mail.maillist.view.Folder

abstract class NavigationDrawerFolderRepresentation constructor(
    val folder: Folder,
    val folderType: Int,
    val iconRes: Int,
    val count: Int,
    val folderDepth: Int
)
