/*
 * Reads the email rows of one contact from the Android contacts provider and turns each row into
 * an Address; the public method only defers this blocking query into a Single.
 */
package com.meltarix.portal.android.mail.compose.draft

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract.CommonDataKinds.Email
import com.meltarix.portal.android.mail.draftsync.helper.Address
import io.reactivex.Single
import timber.log.Timber

class ContactLoader(context: Context) {

    private val contentResolver: ContentResolver = context.contentResolver

    fun getEmailsFromIntentData(intent: Intent): Single<List<Address>> {
        return Single.fromCallable { loadEmailFromContentProvider(intent) }
    }

    @Suppress("NestedBlockDepth")
    private fun loadEmailFromContentProvider(intent: Intent): List<Address> {
        val addresses = mutableListOf<Address>()
        try {
            val contactId = intent.data?.lastPathSegment ?: "-1"
            // A null cursor ends the lookup with an empty list.
            val cursor = contentResolver.query(
                Email.CONTENT_URI,
                null,
                Email.CONTACT_ID + "=?",
                arrayOf(contactId),
                null
            ) ?: return addresses
            cursor.use {
                while (it.moveToNext()) {
                    var displayName: String? = null
                    val emailIndex = it.getColumnIndex(Email.DATA)
                    val email: String? = if (it.isNull(emailIndex)) null else it.getString(emailIndex)
                    if (email != null) {
                        val columnIndex = it.getColumnIndex("display_name")
                        if (!it.isNull(columnIndex)) {
                            displayName = it.getString(columnIndex)
                        }
                    }
                    // Each row yields one Address; the display name is read only when the email is
                    // non-null, so an emailless row gets null for both.
                    addresses.add(Address(email, displayName))
                }
            }
        } catch (e: Exception) {
            // Any failure is logged and swallowed, returning the addresses collected before it.
            Timber.e(e, "Failed to get emails for intent %s", intent)
        }
        return addresses
    }
}
