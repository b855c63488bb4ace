/*
 * Places mail bodies under filesDir/bodies/<account>/<mail>.html, creating the folders, and writes
 * a body stream to such a file. PGP bodies and bodies that are not text/plain are copied byte for
 * byte. Plain text is decoded, HTML-escaped and wrapped in a pre block.
 */
package com.meltarix.portal.core

import android.content.Context
import android.text.TextUtils
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

object BodyFileHelper {

    @JvmStatic
    fun getNewFileForMailBody(context: Context, accountUid: String, mailUuid: String): File =
        File(File(context.filesDir, "bodies/$accountUid").apply { mkdirs() }, "$mailUuid.html")

    @JvmStatic
    @Throws(IOException::class)
    fun saveToFile(input: InputStream, file: File, contentType: String, isPgp: Boolean): Boolean {
        // A content type of text/plain; charset="ISO-8859-1" yields ISO-8859-1; no parameter or an
        // unknown name falls back to UTF-8.
        val charset = Regex("charset=([^;\\s]+)").find(contentType)?.groupValues?.get(1)
            ?.let { runCatching { Charset.forName(it.trim('"')) }.getOrNull() } ?: Charsets.UTF_8
        input.use {
            if (isPgp || !contentType.startsWith("text/plain")) {
                file.outputStream().use { out -> input.copyTo(out) }
            } else {
                val text = input.readBytes().toString(charset)
                file.writeText("<html><body><pre>${TextUtils.htmlEncode(text)}</pre></body></html>")
            }
        }
        return false
    }
}
