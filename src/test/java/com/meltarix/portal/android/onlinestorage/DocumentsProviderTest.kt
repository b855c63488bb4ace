/*
 * Exercises CloudDocumentsProvider through the content resolver against the storage test server.
 * It checks roots per signed-in account, browsing from a root through a folder to a file, reading
 * the file's bytes, and cancelling an open that is in progress. rows copies a cursor into a list
 * of column-name-to-string maps. children polls, because the provider fills a folder in the
 * background and may first return nothing. stop shuts the server down after each test.
 */
package com.meltarix.portal.android.onlinestorage

import android.database.Cursor
import android.os.CancellationSignal
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.provider.DocumentsContract.Root
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.waitFor
import com.meltarix.portal.android.onlinestorage.documentsprovider.CloudDocumentProviderIdCodec
import com.meltarix.portal.android.onlinestorage.documentsprovider.CloudDocumentsProvider
import com.meltarix.portal.injection.ComponentProvider as HostComponentProvider
import java.io.FileNotFoundException
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DocumentsProviderTest {
    private val setup = StorageTestSetup()
    private val resolver = setup.context.contentResolver
    private val authority = CloudDocumentsProvider.getAuthority(setup.context)

    @After
    fun stop() = setup.server.stop()

    @Test
    fun rootsPerAccountFolderChildrenAndDocumentContent() {
        setup.server.createAccount("ben@example.com")
        setup.signIn("ben@example.com")
        setup.server.putFile(setup.login, "Letters/offer.txt", "The offer".toByteArray(), "text/plain")

        val roots = rows(resolver.query(DocumentsContract.buildRootsUri(authority), null, null, null)!!)
        // Each signed-in account gets its own root whose summary is its login, so two sign-ins
        // give exactly two roots.
        assertEquals(setOf(setup.login, "ben@example.com"), roots.map { it[Root.COLUMN_SUMMARY] }.toSet())

        val root = roots.first { it[Root.COLUMN_SUMMARY] == setup.login }[Root.COLUMN_DOCUMENT_ID]!!
        // The account's top level holds only the Letters folder, and that folder holds only
        // offer.txt.
        val folder = children(root).single()
        assertEquals("Letters" to Document.MIME_TYPE_DIR, folder[Document.COLUMN_DISPLAY_NAME] to folder[Document.COLUMN_MIME_TYPE])
        val file = children(folder[Document.COLUMN_DOCUMENT_ID]!!).single()
        assertEquals("offer.txt" to "text/plain", file[Document.COLUMN_DISPLAY_NAME] to file[Document.COLUMN_MIME_TYPE])

        val uri = DocumentsContract.buildDocumentUri(authority, file[Document.COLUMN_DOCUMENT_ID])
        // Reading through openInputStream must return exactly the bytes put on the server.
        val content = resolver.openInputStream(uri)!!.use { String(it.readBytes()) }
        assertEquals("The offer", content)
    }

    @Test
    fun cancelledDownloadEndsInFileNotFound() {
        val id = setup.server.putFile(setup.login, "doc.bin", ByteArray(10), "application/octet-stream")
        val account = HostComponentProvider.getApplicationComponent().preferences.defaultAccount!!.uuid
        // Builds the document id the provider expects for this account and file directly, without
        // listing any folder.
        val documentId = CloudDocumentProviderIdCodec.createDocumentId(account, id, "application/octet-stream")
        val provider = resolver.acquireContentProviderClient(authority)!!.localContentProvider as CloudDocumentsProvider
        val downloading = CountDownLatch(1)
        // release keeps the routed content request blocked until the test counts it down after the
        // assertion.
        val release = CountDownLatch(1)
        // the download of the content stays open until the test has cancelled it
        setup.server.route("GET", "resources/*/content") { downloading.countDown(); release.await(); ByteArray(0) }
        val signal = CancellationSignal()
        // openDocument runs on its own thread because it blocks on the download, leaving the test
        // thread free to cancel it.
        val opening = Executors.newSingleThreadExecutor().submit(Callable { provider.openDocument(documentId, "r", signal) })
        // Waits until the content request has reached the server, so the cancel hits a download
        // already in progress. The wait is bounded at 30 seconds.
        assertTrue(downloading.await(30, TimeUnit.SECONDS))
        signal.cancel()
        // The Future wraps the Callable's exception in ExecutionException, and its cause is
        // checked below.
        val error = assertThrows(ExecutionException::class.java) { opening.get() }
        // The blocked server handler is released only after get has returned, so the open cannot
        // have ended by completing the download.
        release.countDown()
        assertTrue(error.cause is FileNotFoundException)
    }

    /** The children of a folder, once the provider has fetched them in the background. */
    private fun children(documentId: String): List<Map<String, String?>> {
        val uri = DocumentsContract.buildChildDocumentsUri(authority, documentId)
        var rows = emptyList<Map<String, String?>>()
        waitFor { rows = rows(resolver.query(uri, null, null, null)!!); rows.isNotEmpty() }
        return rows
    }

    private fun rows(cursor: Cursor): List<Map<String, String?>> = cursor.use {
        // Maps every column name of a row to its string value. generateSequence stops at the first
        // null, returned after the last row, and use closes the cursor.
        generateSequence { if (it.moveToNext()) it.columnNames.associateWith { name -> it.getString(it.getColumnIndexOrThrow(name)) } else null }.toList()
    }
}
