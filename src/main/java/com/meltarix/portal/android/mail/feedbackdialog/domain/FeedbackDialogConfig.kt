/*
 * Carries the dialog's texts, tracking labels, account and UI version across a Parcel, written and
 * read by hand.
 */
package com.meltarix.portal.android.mail.feedbackdialog.domain

import android.os.Parcel
import android.os.Parcelable
import com.meltarix.portal.android.mail.feedbackdialog.ui.Versions

data class FeedbackDialogConfig(
    val title: String,
    val subtitle: String,
    val positiveButton: String,
    val negativeButton: String,
    val cancelButton: String,
    val textFieldLabel: String,
    val warningText: String,
    val campaign: String,
    val variant: String,
    val accountId: Long,
    val userID: String,
    val userCommentText: String,
    val uiVersion: Versions,
) : Parcelable {

    /**
     * The field order here must match createFromParcel exactly: nine strings, the account id,
     * userID, userCommentText, then the name of the enum.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(title, subtitle, positiveButton, negativeButton, cancelButton, textFieldLabel, warningText, campaign, variant)
            .forEach(dest::writeString)
        dest.writeLong(accountId)
        dest.writeString(userID)
        dest.writeString(userCommentText)
        dest.writeString(uiVersion.name)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FeedbackDialogConfig> {
            override fun createFromParcel(source: Parcel): FeedbackDialogConfig {
                // Any null string read back becomes an empty string.
                val texts = List(9) { source.readString().orEmpty() }
                // Arguments are evaluated left to right, so readLong runs before the two
                // readString calls, matching the write order. A missing or unknown version name
                // throws.
                return FeedbackDialogConfig(
                    texts[0], texts[1], texts[2], texts[3], texts[4], texts[5], texts[6], texts[7], texts[8],
                    source.readLong(), source.readString().orEmpty(), source.readString().orEmpty(),
                    Versions.valueOf(source.readString()!!),
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<FeedbackDialogConfig>(size)
        }
    }
}
