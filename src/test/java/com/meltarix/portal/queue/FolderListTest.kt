/*
 * Checks that sign-in stores the server's folder tree, with Receipts under Inbox and each standard
 * folder carrying its type number. It then checks that a list-folders operation run later drops a
 * folder the server no longer has.
 */
package com.meltarix.portal.queue

import com.meltarix.portal.android.mail.operationqueue.OperationResult
import com.meltarix.portal.queue.listfolders.ListFoldersOperationData
import com.meltarix.portal.testutil.MailServerFixture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FolderListTest {
    @get:Rule
    val fixture = MailServerFixture()

    @Test
    fun folderTreeOfTheServerIsStored() {
        // the sign-in fetches the tree through MailFolderTreeRefresher
        val account = fixture.signIn()
        val folderDao = fixture.component.folderDao
        // Keyed by name, so a duplicate name would keep only its last row.
        val stored = folderDao.getAllByAccountSorted(account.uuid).associateBy { it.name }
        assertEquals(setOf("Inbox", "Receipts", "Drafts", "Sent", "Spam", "Trash", "Outbox"), stored.keys)
        assertEquals(stored.getValue("Inbox").id, stored.getValue("Receipts").parentFolderId)
        // The stored type of each standard folder, in the order listed, with Receipts left out.
        assertEquals(listOf(0, 1, 2, 5, 3, 4), listOf("Inbox", "Drafts", "Sent", "Spam", "Trash", "Outbox").map { stored.getValue(it).type })
        assertEquals("Trash", account.trashFolderName)

        // Removed on the server only, so the device keeps the folder until the operation below
        // runs.
        fixture.server.account(fixture.address).folders.removeAll { it.name == "Receipts" }
        val operation = fixture.component.mailOperationFactory.createListFolderOperation(ListFoldersOperationData(account.id))
        // Runs the operation directly and not through the queue.
        assertTrue(operation.onExecute() is OperationResult.SUCCESS)
        assertEquals(
            setOf("Inbox", "Drafts", "Sent", "Spam", "Trash", "Outbox"),
            folderDao.getAllByAccountSorted(account.uuid).map { it.name }.toSet(),
        )
    }
}
