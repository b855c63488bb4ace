package com.meltarix.portal.android.onlinestorage.documentsprovider

import android.net.Uri

/** Document ids of the documents provider: account id, resource id and MIME type, each encoded, joined by ':'. */
object CloudDocumentProviderIdCodec {
    private const val SEPARATOR = ':'

    fun createDocumentId(accountId: String, resourceId: String, mimeType: String): String =
        listOf(accountId, resourceId, mimeType).joinToString(SEPARATOR.toString()) { Uri.encode(it) }

    fun extractAccountId(documentId: String): String = part(documentId, 0)!!

    fun extractResourceId(documentId: String): String = part(documentId, 1)!!

    fun extractMimeType(documentId: String): String? = part(documentId, 2)

    private fun part(documentId: String, index: Int): String? = documentId.split(SEPARATOR).getOrNull(index)?.let { Uri.decode(it) }
}
