package com.meltarix.portal.android.mimeutils

import android.webkit.MimeTypeMap
import java.net.URLConnection

object MimeUtility {
    fun getMimeTypeByExtension(fileName: String?): String {
        val extension = fileName?.substringAfterLast('.', "")?.lowercase().orEmpty()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ?: fileName?.let { URLConnection.guessContentTypeFromName(it) }
            ?: "application/octet-stream"
    }
}
