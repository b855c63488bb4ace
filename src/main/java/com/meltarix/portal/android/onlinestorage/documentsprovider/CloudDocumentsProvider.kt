/*
 * Exposes each cloud storage account to Android's document picker as a root, and serves folder
 * listings, single documents, file contents and thumbnails from it. Every document id is built and
 * parsed by CloudDocumentProviderIdCodec and carries an account id, a resource id and a MIME type.
 * Listings and single-document queries share queryDocuments, which fills a MatrixCursor from
 * ResourcesRepository. Opening a document resolves the resource, gets a local file from the
 * resource downloader and returns a read-only descriptor. The application component is looked up
 * on each use because it may not exist yet; while it is missing, queries return empty cursors and
 * open calls throw FileNotFoundException.
 */
package com.meltarix.portal.android.onlinestorage.documentsprovider

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Point
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.provider.DocumentsContract.Root
import android.provider.DocumentsProvider

import com.meltarix.portal.android.lib.string.StringUtils
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.glide.ThumbnailFileProvider
import com.meltarix.portal.android.onlinestorage.injection.ApplicationComponent
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ContainerHelper
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.Result
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection

import java.io.FileNotFoundException
import java.io.IOException

import timber.log.Timber

class CloudDocumentsProvider : DocumentsProvider() {

    /**
     * Resource id of an account's top folder. queryRoots and appendRootResource both pair it with
     * the account id and the directory MIME type, so the root's COLUMN_DOCUMENT_ID matches the id
     * later passed to queryDocument.
     */
    private val ROOT_DOCUMENT_ID = SmartDriveCommunicator.getAliases().root

    /**
     * Backing field for repository. It stays null until a lookup through the application component
     * succeeds, so later accesses retry.
     */
    private var _repository: ResourcesRepository? = null
    /**
     * Both are set in onCreate, and every query or open call depends on onCreate having run first.
     */
    private lateinit var thumbnailFileProvider: ThumbnailFileProvider
    private lateinit var trackerHelper: CloudDocumentsProviderTracker

    /**
     * Used when the caller passes no projection. MatrixCursor drops any add() for a column missing
     * from the projection, and columns here that no row fills, such as flags and MIME types, stay
     * null.
     */
    private val DEFAULT_ROOT_PROJECTION = arrayOf(
            Root.COLUMN_ROOT_ID,
            Root.COLUMN_MIME_TYPES,
            Root.COLUMN_FLAGS,
            Root.COLUMN_ICON,
            Root.COLUMN_TITLE,
            Root.COLUMN_SUMMARY,
            Root.COLUMN_DOCUMENT_ID
    )

    private val DEFAULT_DOCUMENT_PROJECTION = arrayOf(
            Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED,
            Document.COLUMN_FLAGS,
            Document.COLUMN_SIZE
    )

    /**
     * Lazily caches the repository on first success; it returns null whenever the application
     * component is unavailable.
     */
    private val repository: ResourcesRepository?
        get() {
            if (_repository == null) {
                val coreComponent = appComponent
                _repository = coreComponent?.resourcesRepository
            }

            return _repository
        }

    /**
     * Leaves the application component alone, because the provider can be created before the
     * Application has set it up.
     */
    override fun onCreate(): Boolean {
        thumbnailFileProvider = ThumbnailFileProvider(context!!)
        trackerHelper = CloudDocumentsProviderTracker()
        return true
    }

    /**
     * Adds one row per account, with the account id as root id and the login name as summary. With
     * no accounts, or no application component, the cursor is empty.
     */
    override fun queryRoots(projection: Array<String>?): Cursor {
        val result = MatrixCursor(projection ?: DEFAULT_ROOT_PROJECTION)
        appComponent?.let { coreComponent ->
            coreComponent.onlineStorageAccountManager.listOfAccounts.forEach {
                result.newRow().apply {
                    add(Root.COLUMN_ROOT_ID, it.accountId)
                    add(Root.COLUMN_DOCUMENT_ID, CloudDocumentProviderIdCodec.createDocumentId(it.accountId.toString(), ROOT_DOCUMENT_ID, DocumentsContract.Document.MIME_TYPE_DIR))
                    add(Root.COLUMN_TITLE, coreComponent.context.getString(R.string.cloud_documents_provider_title))
                    add(Root.COLUMN_ICON, R.drawable.cloud_documents_provider_icon)
                    add(Root.COLUMN_SUMMARY, it.loginName)
                }
            }
        }
        return result
    }

    override fun queryChildDocuments(parentDocumentId: String, projection: Array<String>?, sortOrder: String?): Cursor {
        return queryDocuments(parentDocumentId, projection, sortOrder, true)
    }

    override fun queryDocument(documentId: String, projection: Array<String>?): Cursor {
        // Records a tracking event on every single-document query, before any lookup runs.
        trackerHelper.sendPixelIfPossible(TrackerSection.DOCUMENTS_PROVIDER_SELECT_DOCUMENT)
        return queryDocuments(documentId, projection, null, false)
    }

    /**
     * Shared by both query entry points. queryChildren chooses between listing the children of
     * documentId and returning a single row for documentId itself.
     */
    private fun queryDocuments(documentId: String?, projection: Array<String>?, sortOrder: String?, queryChildren: Boolean): MatrixCursor {
        try {
            val result = MatrixCursor(projection ?: DEFAULT_DOCUMENT_PROJECTION)
            if (documentId == null) {
                Timber.w("Cant query null documentId")
                return result
            }

            appComponent?.let { coreComponent ->
                val accountIdAsString = CloudDocumentProviderIdCodec.extractAccountId(documentId)
                val resourceId = CloudDocumentProviderIdCodec.extractResourceId(documentId)
                if (queryChildren) {
                    // The cursor is registered on the child-documents URI, and the same URI is
                    // handed to the repository. This lets a later change notification on it make
                    // the picker re-query.
                    val notificationUri = DocumentsContract.buildChildDocumentsUri(getAuthority(coreComponent.context), documentId)
                    result.setNotificationUri(coreComponent.context.contentResolver, notificationUri)
                    // SORT_ORDERS translates the picker's sort clause into the repository's field
                    // names, so "_size DESC" becomes "size DESC". A null or unlisted clause looks
                    // up to null.
                    repository!!.getDirectoryContents(notificationUri, accountIdAsString, resourceId, SORT_ORDERS[sortOrder])
                            .forEach { appendResource(result, accountIdAsString, it) }
                } else {
                    // The root has no stored resource, so a synthetic row is built for it. Any
                    // other id is looked up only in the local database, and if it is missing the
                    // cursor stays empty.
                    if (repository!!.isRoot(resourceId)) {
                        appendRootResource(result, accountIdAsString)
                    } else {
                        repository!!.getResourceFromDb(accountIdAsString, resourceId)?.apply {
                            appendResource(result, accountIdAsString, this)
                        }
                    }
                }
            }

            return result
        } catch (e: Exception) {
            // IO and SmartDrive failures are logged only. Any other failure is reported and
            // tracked, and a SecurityException is then rethrown to the caller.
            if (e is IOException || e is SmartDriveException) {
                Timber.w(e, "Network error")
            } else {
                CrashInfo.submitHandledCrash(e)
                trackerHelper.sendPixelIfPossible(TrackerSection.DOCUMENTS_PROVIDER_DOCUMENT_OPEN_ERROR, "loadingerror")
                if (e is SecurityException) {
                    throw e
                }
            }
            // Instead of the requested columns, the caller receives a one-column "error" cursor
            // holding the exception message.
            return MatrixCursor(arrayOf("error")).apply {
                newRow().apply {
                    add("error", e.localizedMessage)
                }
            }
        }

    }

    @Throws(FileNotFoundException::class)
    override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor {
        appComponent?.let { coreComponent ->
            val accountIdAsString = CloudDocumentProviderIdCodec.extractAccountId(documentId)
            val resourceId = CloudDocumentProviderIdCodec.extractResourceId(documentId)
            repository!!.getResource(accountIdAsString, resourceId).let { result ->
                if (result is Result.Success) {
                    coreComponent.resourceDownloader.createFileForResource(AccountId(accountIdAsString), result.data, signal)?.let { file ->
                        val accessMode = ParcelFileDescriptor.parseMode(mode)
                        if (file.exists()) {
                            if (accessMode == ParcelFileDescriptor.MODE_READ_ONLY) {
                                trackerHelper.sendPixelIfPossible(TrackerSection.DOCUMENTS_PROVIDER_DOCUMENT_OPEN)
                                return ParcelFileDescriptor.open(file, accessMode)
                            } else {
                                trackerHelper.sendPixelIfPossible(TrackerSection.DOCUMENTS_PROVIDER_DOCUMENT_OPEN_ERROR, "filemode")
                                throw UnsupportedOperationException("Invalid mode! Do not support $mode, only READ_ONLY")
                            }
                        }
                    }
                } else if (result is Result.Error) {
                    Timber.e(result.error, "Failed getting resource in DocumentsProvider")
                    trackerHelper.sendPixelIfPossible(TrackerSection.DOCUMENTS_PROVIDER_DOCUMENT_OPEN_ERROR, "loadingerror")
                }
            }
        }
        throw FileNotFoundException("Document could not be found")
    }

    @Throws(FileNotFoundException::class)
    override fun openDocumentThumbnail(
            documentId: String,
            sizeHint: Point,
            signal: CancellationSignal?
    ): AssetFileDescriptor {
        appComponent?.let {
            val accountIdAsString = CloudDocumentProviderIdCodec.extractAccountId(documentId)
            val resourceId = CloudDocumentProviderIdCodec.extractResourceId(documentId)
            repository!!.getResource(accountIdAsString, resourceId).let { result ->
                if (result is Result.Success) {
                    val thumbnailFileUrl = result.data.thumbnailUri
                    if (!StringUtils.isEmpty(thumbnailFileUrl)) {
                        val file = thumbnailFileProvider.getThumbnailAsFile(result.data, sizeHint.x, signal)
                        // A length of -1 is AssetFileDescriptor.UNKNOWN_LENGTH, so the descriptor
                        // covers the whole file from offset 0.
                        return AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, -1)
                    }
                } else if (result is Result.Error) {
                    Timber.e(result.error, "Failed getting resource in DocumentsProvider")
                    trackerHelper.sendPixelIfPossible(TrackerSection.DOCUMENTS_PROVIDER_THUMBNAIL_OPEN_ERROR, "loadingerror")
                }
            }
        }

        throw FileNotFoundException("Thumbnail file could not be found.")
    }

    @Throws(FileNotFoundException::class)
    override fun getDocumentType(documentId: String?): String? {
        return try {
            super.getDocumentType(documentId)
        } catch (se: SecurityException) {
            documentId?.let { CloudDocumentProviderIdCodec.extractMimeType(it) }
        }
    }

    /**
     * Resolved again on every access. When the component getter throws IllegalStateException, the
     * failure is logged and null is returned.
     */
    private val appComponent: ApplicationComponent?
        get() {
            return try {
                ComponentProvider.getApplicationComponent()
            } catch (e: IllegalStateException) {
                Timber.e("ApplicationComponent is not available, the ContentProvider initialized before the Application class")
                null
            }
        }

    /**
     * The MIME type goes into the document id too, which is what lets getDocumentType fall back on
     * the id. The only flag set is thumbnail support.
     */
    private fun appendResource(result: MatrixCursor, accountId: String, resource: Resource) {
        val mimeType = extractDocumentProviderMimeType(resource)

        result.newRow().apply {
            add(Document.COLUMN_DOCUMENT_ID, CloudDocumentProviderIdCodec.createDocumentId(accountId, resource.resourceId, mimeType))
            add(Document.COLUMN_DISPLAY_NAME, resource.name)
            add(Document.COLUMN_MIME_TYPE, mimeType)
            add(Document.COLUMN_SIZE, resource.size)
            add(Document.COLUMN_LAST_MODIFIED, resource.modificationMillis)
            add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_THUMBNAIL)
        }
    }

    /**
     * Fixed values for the root: name "/", directory type, and zero size and modification time.
     */
    private fun appendRootResource(result: MatrixCursor, accountId: String) {
        result.newRow().apply {
            add(Document.COLUMN_DOCUMENT_ID, CloudDocumentProviderIdCodec.createDocumentId(accountId, ROOT_DOCUMENT_ID, DocumentsContract.Document.MIME_TYPE_DIR))
            add(Document.COLUMN_DISPLAY_NAME, "/")
            add(Document.COLUMN_MIME_TYPE, DocumentsContract.Document.MIME_TYPE_DIR)
            add(Document.COLUMN_SIZE, 0L)
            add(Document.COLUMN_LAST_MODIFIED, 0L)
            add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_THUMBNAIL)
        }
    }

    private fun extractDocumentProviderMimeType(resource: Resource): String {
        // Containers and alias containers appear as directories, and every other resource keeps
        // its own mimeType.
        return if (ContainerHelper.isContainer(resource.resourceType) || ContainerHelper.isAliasContainer(resource.resourceType)) {
            Document.MIME_TYPE_DIR
        } else {
            resource.mimeType
        }
    }

    companion object {

        /**
         * The authority is the package name plus a fixed suffix, so a package "a.b" gives
         * "a.b.clouddocuments". queryDocuments uses it to build notification URIs.
         */
        fun getAuthority(context: Context): String = "${context.packageName}.clouddocuments"

        /**
         * Maps the picker's column-and-direction sort clauses to the repository's field names. Any
         * clause not listed here has no mapping.
         */
        private val SORT_ORDERS = mapOf(
                "_display_name ASC" to "name ASC",
                "_display_name DESC" to "name DESC",
                "last_modified ASC" to "modificationMillis ASC",
                "last_modified DESC" to "modificationMillis DESC",
                "_size ASC" to "size ASC",
                "_size DESC" to "size DESC"
        )
    }
}
