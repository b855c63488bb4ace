package com.meltarix.portal.android.mail.types

object FolderTypes {
    private val SMART_INBOX_FOLDERS = setOf(10, 11, 12, 14)
    private val NON_SMART_INBOX_FOLDERS = (0..9).toSet()

    @JvmField
    val UNIFIED_INBOX_FOLDERS = listOf(0)

    @JvmStatic
    fun isSmartInboxFolderType(folderType: Int): Boolean = folderType in SMART_INBOX_FOLDERS

    @JvmStatic
    fun getSmartInboxFolderTypes(): Set<Int> = SMART_INBOX_FOLDERS

    @JvmStatic
    fun getNonSmartInboxFolderTypes(): Set<Int> = NON_SMART_INBOX_FOLDERS

    @JvmStatic
    fun getAllFolderTypes(): Set<Int> = NON_SMART_INBOX_FOLDERS + SMART_INBOX_FOLDERS

    @JvmStatic
    fun isSwipeEnabledFolder(folderType: Int): Boolean = folderType != 1 && folderType != 4

    @JvmStatic
    fun isDeletionUndoable(folderType: Int): Boolean = folderType != 3 && folderType != 5
}
