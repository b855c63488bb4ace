package com.meltarix.portal.util

import com.meltarix.portal.android.mail.types.FolderTypes

fun String.addHashtagIfSmartInboxType(folderType: Int): CharSequence =
    if (FolderTypes.isSmartInboxFolderType(folderType) && !startsWith("#")) "#$this" else this
