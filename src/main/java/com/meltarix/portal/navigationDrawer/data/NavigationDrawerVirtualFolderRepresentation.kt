/*
 * Describes a drawer folder entry whose folderName is an Int rather than a String.
 */
package com.meltarix.portal.navigationDrawer.data

import com.meltarix.portal.mail.maillist.view.Folder

/**
 * Only folderName is kept here; folder, type, icon, count and depth are passed to the base
 * unchanged.
 */
class NavigationDrawerVirtualFolderRepresentation constructor(
    folder:Folder,
    folderType: Int,
    val folderName:Int,
    iconRes: Int,
    count:Int,
    folderDepth:Int
) : NavigationDrawerFolderRepresentation(folder, folderType,iconRes, count, folderDepth)
