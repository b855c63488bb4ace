/*
 * Exercises the app component's mail, mail list and inbox ad repositories, with rows inserted
 * straight through the DAOs using the folder and mail builders from the test utilities. The first
 * test also watches the mail content URI and counts the change notifications it gets. Each test
 * builds its own rows inside runBlocking, and the ad test runs on Dispatchers.IO.
 */
package com.meltarix.portal.repository

import android.database.ContentObserver
import android.net.Uri
import com.meltarix.portal.android.database.room.RoomMailProvider
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.model.MessageType
import com.meltarix.portal.testutil.folder
import com.meltarix.portal.testutil.mail
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    /**
     * There is no fixture rule here, so the component is taken directly from ComponentProvider.
     */
    private val component = ComponentProvider.getApplicationComponent()
    private val folderDao = component.folderDao
    private val mailDao = component.mailDao

    @Test
    fun mailRepositoryPersistsWhatASyncBrings() = runBlocking {
        // insert returns the new folder id, and only the inbox has sync turned on.
        val inbox = folderDao.insert(folder(0, "INBOX").copy(syncEnabled = true))
        val archive = folderDao.insert(folder(8, "Archive"))
        (1L..4L).forEach { mailDao.insertOrUpdate(mail("m$it", inbox, date = it * 1000, unread = true, starred = it == 1L)) }
        val repository = component.mailRepository
        val changes = mutableListOf<Uri?>()
        // Watches the mail URI and its descendants and records each URI reported.
        RuntimeEnvironment.getApplication().contentResolver.registerContentObserver(
            RoomMailProvider.getMailUri(RoomMailProvider.getAuthority(RuntimeEnvironment.getApplication())), true,
            object : ContentObserver(null) {
                override fun onChange(selfChange: Boolean, uri: Uri?) {
                    changes += uri
                }
            },
        )

        assertEquals(listOf("m1", "m2", "m3", "m4"), repository.getRemoteMailUids(inbox, 1, false, false))
        // 4,000 is the date of m4, the newest mail in the inbox.
        assertEquals(4000L, repository.getSyncPointDateMillis("uuid-1", inbox))
        // Mails dated after 2,500 ms are m3 at 3,000 and m4 at 4,000, returned newest first.
        assertEquals(listOf("subject m4", "subject m3"), repository.getNewMailsInSyncedFolder(1, 2500).map { it.subject })

        repository.moveMessages("uuid-1", arrayOf("m4"), archive)
        repository.updateMailStarredState("uuid-1", arrayOf("m3"), true)
        assertEquals(archive, repository.getMail(archive, "m4")!!.folderId)
        assertTrue(repository.getMail(inbox, "m3")!!.isStarred)
        // After the move, m4 is no longer found in the inbox.
        assertNull(repository.getMail(inbox, "m4"))
        // An unknown id gives null rather than throwing.
        assertNull(repository.getMail(999L))
        // Two change notifications are counted after the move and the star update.
        assertEquals(2, changes.size)

        // keep the newest mail of the inbox: the older starred one is hidden, the unstarred one deleted
        repository.removeRemovableMessagesOutsideOfSyncInterval("uuid-1", inbox, 1)
        // m2 is deleted outright.
        assertNull(repository.getMail(inbox, "m2"))
        // The starred m1 is kept, but as a row that is not visible.
        assertEquals(false, mailDao.getMail(repository.getMail(inbox, "m1")!!.id).isVisible)
        // m3 is left as the only synced mail: m4 is in the archive, m2 is gone and m1 is hidden.
        assertEquals(listOf("m3"), repository.getSyncedMailIds("uuid-1", inbox).map { it.remoteMailUid })

        // Hiding m3 as well leaves no synced mail in the inbox.
        repository.setMessagesHidden(setOf(repository.getMail(inbox, "m3")!!.id), 1)
        assertEquals(0, mailDao.getSyncedMailsCount("uuid-1", inbox))
        // Returns 3 ids, for m1, m3 and the archived m4, because m2 was already deleted.
        assertEquals(3, repository.deleteMailsForAccountAndGetDeletedIds("uuid-1").size)
    }

    @Test
    fun mailListRepositoryGivesTheMailsOfAFolderUnderEachFilter() = runBlocking {
        // Marked as unified, so the unified inbox query below returns these same mails.
        val inbox = folderDao.insert(folder(0, "INBOX", unified = true))
        mailDao.insert(mail("read", inbox, date = 1))
        // insert returns the mail id that the attachments below refer to.
        val withAttachment = mailDao.insert(mail("attached", inbox, date = 2, unread = true, attachments = true))
        mailDao.insert(mail("starred", inbox, date = 3, starred = true))
        // One regular attachment and one inline attachment on the same mail.
        component.attachmentDao.insertAttachmentList(listOf(
            AttachmentEntity(mailId = withAttachment, name = "a.pdf", contentType = "application/pdf", size = 1, attachmentUri = "/a"),
            AttachmentEntity(mailId = withAttachment, name = "logo", contentType = "image/png", size = 1, attachmentUri = "/l", inline = true),
        ))
        val repository = component.mailListRepository

        suspend fun mails(vararg filters: MailFilter) =
            repository.getVisibleMailsFlowByFolder(inbox, filters.toSet()).first().map { it.remoteMailUid }
        // With no filter, all three mails come back, newest date first.
        assertEquals(listOf("starred", "attached", "read"), mails())
        assertEquals(listOf("attached"), mails(MailFilter.UNREAD))
        // The READ filter keeps starred mails that are read.
        assertEquals(listOf("starred", "read"), mails(MailFilter.READ))
        assertEquals(listOf("attached"), mails(MailFilter.ATTACHMENTS))
        assertEquals(listOf("starred"), mails(MailFilter.FAVORITE))
        assertEquals(listOf("starred", "attached", "read"), repository.getVisibleUnifiedInboxMailsFlow(emptySet()).first().map { it.remoteMailUid })
        // The inline logo is left out, and only the regular attachment is returned.
        assertEquals(listOf("a.pdf"), repository.getAttachmentsForMail(withAttachment).map { it.fileName })
        assertEquals("INBOX", repository.getFolderFlow(inbox).first()!!.name)

        repository.updateFolderIsRefreshing(inbox, true)
        // The refreshing flag set just above is read back through the folder flow.
        assertTrue(repository.getFolderFlow(inbox).first()!!.isRefreshing)
    }

    @Test
    fun inboxAdsRepositoryGivesTheStoredAds() = runBlocking(Dispatchers.IO) {
        // An ad stored for the account uuid-1 with most fields empty.
        val ad = InboxAdData(
            position = 1, sender = "s", subject = "ad", preview = "p", promotext = "", type = MessageType.EMAIL_AD,
            contentUrl = "", optoutUrl = "", targeting = emptyMap(), expiresAt = 0, iconUrl = "", avatarIconUri = "",
            deleteTrackingUrl = "", displayTrackingUrl = emptyList(), clickTrackingUrl = "", isRead = false,
            isDeleted = false, accountUuid = "uuid-1", isFallback = false,
        )
        component.inboxAdDao.insertInboxAds(listOf(ad))
        val repository = component.inboxAdsRepository

        // The ad read back equals the one inserted, compared with data class equality.
        assertEquals(listOf(ad), repository.getAllInboxAdFlow("uuid-1").first())
        repository.updateSuspend(ad.copy(lastTracked = 5))
        // The copy with lastTracked set to 5 replaces the stored ad, found again by its uuid.
        assertEquals(5L, repository.getInboxAdByUuid(ad.uuid)!!.lastTracked)
        // An unknown uuid gives null.
        assertNull(repository.getInboxAdByUuid("unknown"))
    }
}
