/*
 * Has the same shape as the other String-named entry: a text name plus the base values.
 */
package com.meltarix.portal.navigationDrawer.data

import com.meltarix.portal.mail.maillist.view.Folder

/**
 * Argument order differs from the base: folderName sits between folderType and iconRes.
 */
class NavigationDrawerOneInboxFolderRepresentation constructor(
    folder: Folder,
    folderType: Int,
    val folderName: String,
    iconRes: Int,
    count: Int,
    folderDepth: Int
) : NavigationDrawerFolderRepresentation(folder, folderType, iconRes, count, folderDepth)
