package com.meltarix.portal.helper

import com.meltarix.portal.account.Account
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.testutil.folder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FolderHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    private val component = ComponentProvider.getApplicationComponent()
    private val folderDao = component.folderDao
    /**
     * Saved on construction, and its id and uuid are then used for the inserted folders and the
     * default-folder lookup.
     */
    private val account = Account().apply {
        inboxFolderName = "INBOX"
        sentFolderName = "Sent"
        trashFolderName = "Trash"
        save(component.preferences, true)
    }

    @Test
    fun folderHelpersGiveNamesTypesSortingPathsAndTheFolderToOpen() {
        // The inbox name matches regardless of case and is shown as Inbox, and a path such as
        // Work/Q1 shows only its last segment.
        assertEquals("Inbox", FolderHelper.getDisplayableFolderName("inbox", account, context))
        assertEquals("Trash", FolderHelper.getDisplayableFolderName("Trash", account, context))
        assertEquals("Q1", FolderHelper.getDisplayableFolderName("Work/Q1", account, context))
        assertEquals(2, FolderHelper.getFolderType("Sent", account))
        assertEquals(7, FolderHelper.getFolderType("Work", account))
        assertEquals(8, FolderHelper.getFolderTypeFromRestFolderType("archiv"))

        val inbox = folderDao.insert(folder(0, "INBOX").copy(accountId = account.id, accountUid = account.uuid))
        val work = folderDao.insert(folder(7, "Work").copy(accountId = account.id, accountUid = account.uuid, sortingPath = "\u000a"))
        // a first sub-folder gets a new level under its parent, the next one the following position
        assertEquals("\u000a\u0000", FolderHelper.getSortingPath(work, "\u000a"))
        folderDao.insert(folder(7, "Work/Q1").copy(parentFolderId = work, sortingPath = "\u000a\u0001"))
        assertEquals("\u000a\u0002", FolderHelper.getSortingPath(work, "\u000a"))
        assertEquals("\u0001", FolderHelper.getDefaultSortingPath(0, 0, 0, "", 0))
        assertEquals("/10/3", FolderHelper.printSortingPath("\u000a\u0003"))

        // A real account's default folder is its inbox row, while the ids -100 and -333 map to the
        // fixed folder ids -200 and -300.
        assertEquals(inbox, FolderHelper.getDefaultFolder(account.id).folderId)
        assertEquals(-200L, FolderHelper.getDefaultFolder(-100).folderId)
        assertEquals(-300L, FolderHelper.getDefaultFolder(-333).folderId)
        val wrapper = component.folderHelperWrapper
        // The inbox gives its folder type 0, the fixed id -200 gives -1, and an id with no folder
        // row gives -100.
        assertEquals(0, wrapper.getFolderServiceType(inbox))
        assertEquals(-1, wrapper.getFolderServiceType(-200))
        assertEquals(-100, wrapper.getFolderServiceType(12345))
        assertEquals(inbox, wrapper.getFolderForType(0, account.id).folderId)
    }

    @Test
    fun drawerRepoGivesTheFolderLists() = runBlocking {
        val repo = component.navigationDrawerRepo
        folderDao.insert(folder(0, "INBOX", unread = 3, unified = true).copy(sortingPath = "\u0001"))
        folderDao.insert(folder(7, "Work").copy(sortingPath = "\u0009"))
        folderDao.insert(folder(7, "Work/Q1", unread = 1).copy(sortingPath = "\u0009\u0001"))
        folderDao.insert(folder(14, "Social").copy(sortingPath = "\u0000"))
        folderDao.insert(folder(12, "General").copy(sortingPath = "\u0000"))

        // The non-smart list holds INBOX, Work and Work/Q1 in sorting-path order, with Q1 one
        // level deeper. Types 14 and 12 go to the smart list, where General comes before Social
        // although it was inserted later and both share the same path.
        assertEquals(listOf("INBOX", "Work", "Work/Q1"), repo.observeNonSmartInboxFoldersFlow("uuid-1").first().map { it.name })
        assertEquals(listOf(0, 0, 1), repo.observeNonSmartInboxFoldersFlow("uuid-1").first().map { it.depth })
        assertEquals(listOf("General", "Social"), repo.observeSmartInboxFoldersFlow("uuid-1").first().map { it.name })
        // The one-inbox list joins the smart folders with the user folders and leaves out INBOX.
        assertEquals(
            listOf("General", "Social", "Work", "Work/Q1"),
            repo.observeOneInboxFoldersFlow("uuid-1").first().map { it.name },
        )
        // Folders flagged unified are gathered into one entry with id -200, which takes its unread
        // count 3 from INBOX.
        val unified = repo.observeUnifiedInboxFoldersFlow().first().single()
        assertEquals(-200L to 3, unified.id to unified.unreadCount)
        assertEquals("Inbox", unified.name)
    }
}
