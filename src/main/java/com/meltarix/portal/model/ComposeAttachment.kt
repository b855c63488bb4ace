package com.meltarix.portal.model

import android.database.Cursor
import android.net.Uri

open class ComposeAttachment {
    var uri: Uri? = null
    var localUri: Uri? = null
    var contentType: String? = null
    var name: String? = null
    var size: Long = 0
    var base64EncodedSize: Int = 0

    companion object {
        @JvmStatic
        fun getAttachment(cursor: Cursor): ComposeAttachment? {
            // Any non-zero inline value skips the row.
            if (cursor.getInt(cursor.getColumnIndexOrThrow("inline")) != 0) {
                return null
            }
            val remoteUri = cursor.getString(cursor.getColumnIndexOrThrow("attachmentUri"))
            val attachment = when {
                remoteUri.startsWith("smartdrive://") -> SmartDriveComposeAttachment()
                remoteUri.startsWith("trinity://") -> TrinityComposeAttachment()
                else -> GenericComposeAttachment()
            }
            return attachment.apply {
                uri = Uri.parse(remoteUri)
                // A null localPathUri column leaves localUri null.
                localUri = cursor.getString(cursor.getColumnIndexOrThrow("localPathUri"))?.let(Uri::parse)
                contentType = cursor.getString(cursor.getColumnIndexOrThrow("contentType"))
                name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                size = cursor.getLong(cursor.getColumnIndexOrThrow("size"))
                // Integer arithmetic: a size of 3000 gives 4000, and a size of 10 gives 40 / 3 =
                // 13.
                base64EncodedSize = (size * 4 / 3).toInt()
            }
        }
    }
}
