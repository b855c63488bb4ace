package com.meltarix.portal.android.mail.types

/**
 * The folder types that FolderEntity.type holds: 0 inbox, 1 drafts, 2 sent, 3 trash, 4 outbox, 5 spam,
 * 6 unknown senders, 7 user folder, 8 archive, 9 favorites; the smart inbox categories 10
 * newsletter, 11 orders, 12 general and 14 social networks.
 */
object FolderTypes {
    private val SMART_INBOX_FOLDERS = setOf(10, 11, 12, 14)
    private val NON_SMART_INBOX_FOLDERS = (0..9).toSet()

    /** The folders whose mails the unified inbox shows. */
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

    /** Mails of drafts and outbox are not swiped away. */
    @JvmStatic
    fun isSwipeEnabledFolder(folderType: Int): Boolean = folderType != 1 && folderType != 4

    /** Deleting moves a mail to the trash, except in trash and spam, where it is gone for good. */
    @JvmStatic
    fun isDeletionUndoable(folderType: Int): Boolean = folderType != 3 && folderType != 5
}
