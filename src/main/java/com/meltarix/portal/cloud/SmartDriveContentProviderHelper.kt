/*
 * Asks the app's own online storage content provider for a fresh download URI for an account,
 * calling its requestDownloadUri method with the old URI and the account email. Three cases end in
 * the same MessagingException: a null result bundle, a missing downloadUri entry, or an
 * IllegalArgumentException from the resolver, which ContentResolver raises for an unknown
 * authority.
 */
package com.meltarix.portal.cloud

import android.content.ContentResolver
import android.net.Uri
import androidx.core.os.bundleOf
import com.meltarix.portal.account.Account
import com.meltarix.portal.core.exception.MessagingException
import com.meltarix.portal.mail.BuildConfig

object SmartDriveContentProviderHelper {
    private val AUTHORITY_URI = Uri.parse("content://${BuildConfig.APPLICATION_ID}.onlinestorage")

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
