/*
 * Describes a drawer folder entry whose display name is given as a String.
 */
package com.meltarix.portal.navigationDrawer.data

import com.meltarix.portal.mail.maillist.view.Folder

/**
 * Only folderName is stored here; the other five arguments go straight to the base constructor.
 */
class NavigationDrawerNonVirtualFolderRepresentation constructor(
    folder: Folder,
    folderType: Int,
    val folderName: String,
    iconRes: Int,
    count: Int,
    folderDepth: Int
) : NavigationDrawerFolderRepresentation(folder, folderType, iconRes, count, folderDepth)
