/*
 * Fills a mail database through its DAOs and checks the filtered and folder-specific queries,
 * unread counts, insert-or-update, deletion per account and inline attachments. It then checks an
 * upgrade from version 1. The database comes from MailDatabaseInjectionModule built with an
 * adapter that overrides nothing. The second test alters the stored file and reopens it so the
 * migration runs.
 */
package com.meltarix.portal.android.database.room

import org.robolectric.RuntimeEnvironment
import com.meltarix.portal.android.database.DatabaseModuleAdapter
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.android.database.room.entities.RawEntity
import com.meltarix.portal.testutil.folder
import com.meltarix.portal.testutil.mail
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MailDatabaseTest {
    private val context: android.content.Context = RuntimeEnvironment.getApplication()
    /**
     * The empty object keeps every default member of DatabaseModuleAdapter.
     */
    private val module = MailDatabaseInjectionModule(context, object : DatabaseModuleAdapter {})

    @Test
    fun daoQueriesReturnTheMailsOfAFolderByFilterAndTheUnreadCounts() = runBlocking {
        val database = module.provideMailDatabase(module.provideContext())
        // folder takes a type number first: the inbox uses 0 and is marked unified, Sent uses 2.
        val inbox = database.folderDao().insert(folder(0, "INBOX", unread = 2, unified = true))
        val sent = database.folderDao().insert(folder(2, "Sent", unread = 5))
        val mailDao = database.mailDao()
        mailDao.insert(mail("a", inbox, date = 1, unread = true))
        mailDao.insert(mail("b", inbox, date = 2, starred = true, attachments = true))
        mailDao.insert(mail("c", inbox, date = 3, unread = true, newsletter = true))
        mailDao.insert(mail("d", sent, date = 4, starred = true))
        // A filter given both true and false lets every mail through.
        val all = listOf(true, false)

        fun List<com.meltarix.portal.android.database.room.entities.MailEntity>.ids() = map { it.remoteMailUid }
        // Mails come newest first: dates 3, 2, 1 give c, b, a.
        assertEquals(listOf("c", "b", "a"), mailDao.getVisibleMailsByFolderIdFlow(inbox, all, all, all).first().ids())
        // Restricting the first filter to true keeps a and c, the two unread mails.
        assertEquals(listOf("c", "a"), mailDao.getVisibleMailsByFolderIdFlow(inbox, listOf(true), all, all).first().ids())
        // b is the only mail that is both starred and has attachments, so restricting the second
        // and third filters to true leaves just b.
        assertEquals(listOf("b"), mailDao.getVisibleMailsByFolderIdFlow(inbox, all, listOf(true), listOf(true)).first().ids())
        // These three queries take 1 and span folders: the starred mails d from Sent and b from
        // the inbox, then the newsletter c alone, then b and a without the newsletter or the Sent
        // mail.
        assertEquals(listOf("d", "b"), mailDao.getFavoritesFolderMailFlow(1, all, all, all).first().ids())
        assertEquals(listOf("c"), mailDao.getNewsletterFolderMailFlow(1, all, all, all).first().ids())
        assertEquals(listOf("b", "a"), mailDao.getGeneralFolderMailFlow(1, all, all, all).first().ids())
        assertEquals(listOf("c", "b", "a"), mailDao.getUnifiedInboxMailFlow(all, all, all).first().ids())
        // The count for type 0 is 2, so Sent's unread count of 5 is not added in.
        assertEquals(2, database.folderDao().getUnreadCountOfFoldersByType(setOf(0)))
        assertEquals(2, database.folderDao().getCountForInboxFlowable().blockingFirst())

        // a second insert of the same remote mail updates the row
        val id = mailDao.insertOrUpdate(mail("a", inbox, date = 1, unread = false))
        assertEquals(false, mailDao.getById(id)!!.isUnread)
        // Still four rows, so the second insert of a did not add one.
        assertEquals(4, mailDao.getMailsFlow().first().size)

        // deleting by remote id leaves another account's mail with the same remote id
        mailDao.insert(mail("d", sent, accountId = 2))
        // Only the row with accountId 2 is expected to keep remote id d afterwards.
        mailDao.deleteByUids("uuid-1", listOf("d"))
        assertEquals(listOf(2L), mailDao.getMailsFlow().first().filter { it.remoteMailUid == "d" }.map { it.accountId })

        database.attachmentDao().insertAttachmentList(listOf(
            AttachmentEntity(mailId = id, name = "a.pdf", contentType = "application/pdf", size = 3, attachmentUri = "/a"),
            AttachmentEntity(mailId = id, name = "logo", contentType = "image/png", size = 1, attachmentUri = "/l", inline = true),
        ))
        // Only the attachment flagged inline is returned, by name.
        assertEquals(listOf("logo"), database.attachmentDao().getAllInlineAttachments(id)!!.map { it.name })
        database.rawDao().insert(RawEntity(id, "raw source"))
        database.close()
    }

    @Test
    fun versionOneDatabaseUpgradesWithoutLosingRows() {
        var database = module.provideMailDatabase(context)
        // The folder is saved with an etag, and after the upgrade it is expected to read null.
        val inbox = database.folderDao().insert(folder(0, "INBOX", etag = "etag-1"))
        database.mailDao().insert(mail("a", inbox))
        // turn the file into version 1: mails without the two columns that MIGRATION_1_2 adds
        database.openHelper.writableDatabase.apply {
            execSQL("ALTER TABLE mails DROP COLUMN folderPath")
            execSQL("ALTER TABLE mails DROP COLUMN folderType")
            version = 1
        }
        database.close()

        // Reopening at the current version runs the migration from 1. The mail must survive with
        // its subject, and the re-added folderPath column must be null.
        database = module.provideMailDatabase(context)
        val mail = database.mailDao().getMail(inbox, "a")!!
        assertEquals("subject a", mail.subject)
        assertNull(mail.folderPath)
        assertNull(database.folderDao().getFolder(inbox).etag)
        database.close()
    }
}
