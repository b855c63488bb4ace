/*
 * Writes and reads the search-suggestion and draft DAOs from the application component, all in one
 * coroutine on the IO dispatcher. Suggestions are matched by prefix and ranked by their number.
 * Drafts are listed per account with the newest first, and deleting a draft also leaves no
 * attachments under its id.
 */
package com.meltarix.portal.injection.modules

import com.meltarix.portal.android.mail.draftsync.dao.DraftAttachmentEntity
import com.meltarix.portal.android.mail.draftsync.dao.DraftEntity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.search.database.SearchSuggestion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchAndDraftDatabasesTest {
    private val component = ComponentProvider.getApplicationComponent()

    @Test
    fun searchSuggestionsAndDraftsAreStoredAndRead() = runBlocking(Dispatchers.IO) {
        val suggestions = component.searchSuggestionsDao
        suggestions.insert(SearchSuggestion("invoice", 1))
        suggestions.insert(SearchSuggestion("holiday", 2))
        suggestions.insert(SearchSuggestion("invitation", 3))
        // Holiday does not start with inv. Invitation, inserted with 3, ranks before invoice,
        // inserted with 1.
        assertEquals(listOf("invitation", "invoice"), suggestions.getSuggestions("inv", 10).map { it.text })
        // Inserting invoice again with 4 moves it ahead of invitation, so a limit of 1 returns it
        // alone.
        suggestions.insert(SearchSuggestion("invoice", 4))
        assertEquals(listOf("invoice"), suggestions.getSuggestions("inv", 1).map { it.text })

        val drafts = component.draftDao
        val older = drafts.insert(DraftEntity(accountId = 1, subject = "old", to = null, cc = null, bcc = null, bodyPath = null, lastModified = 1))
        val newer = drafts.insert(DraftEntity(accountId = 1, subject = "new", to = "a@example.test", cc = null, bcc = null, bodyPath = null, lastModified = 2))
        component.draftAttachmentDao.insert(DraftAttachmentEntity(draftId = older, name = "a.txt", contentType = "text/plain", localPath = "/a"))
        // Drafts of account 1 are ordered by lastModified with the newest first: 2 before 1.
        assertEquals(listOf(newer, older), drafts.getDrafts(1).map { it.id })
        assertEquals(listOf("a.txt"), component.draftAttachmentDao.getAttachments(older).map { it.name })
        // Deleting the older draft leaves only the newer one and no attachment rows under the
        // deleted id.
        drafts.delete(older)
        assertEquals(listOf("new"), drafts.getDrafts(1).map { it.subject })
        assertEquals(emptyList<DraftAttachmentEntity>(), component.draftAttachmentDao.getAttachments(older))
    }
}
