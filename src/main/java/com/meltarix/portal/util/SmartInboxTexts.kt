package com.meltarix.portal.util

import com.meltarix.portal.android.mail.types.FolderTypes

/** Category names are shown as hashtags ("#Newsletter"); other folder names as they are. */
fun String.addHashtagIfSmartInboxType(folderType: Int): CharSequence =
    if (FolderTypes.isSmartInboxFolderType(folderType) && !startsWith("#")) "#$this" else this
