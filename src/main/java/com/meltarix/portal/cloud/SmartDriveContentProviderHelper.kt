package com.meltarix.portal.cloud

import android.content.ContentResolver
import android.net.Uri
import androidx.core.os.bundleOf
import com.meltarix.portal.account.Account
import com.meltarix.portal.core.exception.MessagingException
import com.meltarix.portal.mail.BuildConfig

/** Asks the online-storage module's content provider for files that mails refer to. */
object SmartDriveContentProviderHelper {
    private val AUTHORITY_URI = Uri.parse("content://${BuildConfig.APPLICATION_ID}.onlinestorage")

    /** A fresh download URI for a file of the account's online storage that a mail links to. */
    @JvmStatic
    @Throws(MessagingException::class)
    fun requestNewDownloadUriFromContentProvider(resolver: ContentResolver, account: Account, originalDownloadUri: String): String =
        try {
            resolver.call(AUTHORITY_URI, "requestDownloadUri", originalDownloadUri, bundleOf("accountEmail" to account.email))
                ?.getString("downloadUri")
        } catch (e: IllegalArgumentException) {
            null
        } ?: throw MessagingException("No download URI for $originalDownloadUri")
}
