/*
 * Runs an empty-folder operation directly and checks its two steps. preQueueStep hides the
 * folder's mails on the device at once, and onExecute deletes them on the server and then on the
 * device. The mails have to be synced first so there is something to hide, and mail in another
 * folder must stay untouched.
 */
package com.meltarix.portal.queue

import com.meltarix.portal.android.mail.operationqueue.OperationResult
import com.meltarix.portal.queue.emptyfolder.EmptyFolderOperationData
import com.meltarix.portal.testutil.MailServerFixture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmptyFolderTest {
    @get:Rule
    val fixture = MailServerFixture()

    @Test
    fun emptyingTheTrashEmptiesItOnServerAndDevice() {
        // Two mails in the server's trash and one in the inbox, so the check can show that only
        // the trash is cleared.
        repeat(2) { fixture.server.deliverMail(fixture.address, "Old $it", "gone", folderType = "TRASH") }
        fixture.server.deliverMail(fixture.address, "Kept", "stays")
        val account = fixture.signIn()
        val trash = fixture.folderId(account, 3)
        val inbox = fixture.folderId(account, 0)
        val component = fixture.component
        component.mailRefresherProvider.getRefresher(account.id, -300, 7, true, false).syncFolders()
        // Syncing the trash folder stores its two mails, which the assert below counts.
        component.mailRefresherProvider.getRefresher(account.id, trash, 7, true, false).syncFolders()
        assertEquals(2, fixture.mails(trash).size)

        val operation = component.mailOperationFactory.createEmptyFolderOperation(EmptyFolderOperationData(trash, account.id, 3))
        operation.preQueueStep()
        // isHidden is 1 for every trash mail right after preQueueStep, before anything is sent to
        // the server.
        assertTrue(fixture.mails(trash).all { it.isHidden == 1 })
        assertTrue(operation.onExecute() is OperationResult.SUCCESS)

        val server = fixture.server.account(fixture.address)
        // The server's trash is found by its type and must hold no mails.
        assertTrue(server.mailsIn(server.folder("TRASH").id).isEmpty())
        assertTrue(fixture.mails(trash).isEmpty())
        // The inbox mail survives the operation.
        assertEquals(1, fixture.mails(inbox).size)
    }
}
