/*
 * Handles taps on outbox rows by showing a short snackbar that reports the mail's send state
 * instead of opening the mail. A tap on a row that is not a mail item, or a tap with no snackbar
 * container, does nothing. The integer sync status is mapped through OutboxSyncState to a
 * localized text.
 */
package com.meltarix.portal.ui.maillist.moduleconnector.outbox

import android.app.Activity
import android.content.Context
import android.view.View
import com.google.android.material.snackbar.Snackbar

import com.meltarix.portal.android.mail.outboxsync.enums.OutboxSyncState
import com.meltarix.portal.android.ui.ColoredSnackbar
import com.meltarix.portal.ui.maillist.MailListItemClickExecutor
import com.meltarix.portal.ui.maillist.data.MailListContentItem
import com.meltarix.portal.ui.maillist.data.MailListMailItem
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter

import de.web.mobile.android.mail.R

class OutboxListItemClickExecutor(
        private val context: Context
) : MailListItemClickExecutor {
    override fun openItem(mailListMailItem: MailListContentItem, activity: Activity, mailFilter: Set<MailFilter>, snackbarContainer: View?, folderType: Int) {
        (mailListMailItem as? MailListMailItem)?.let {
            snackbarContainer?.apply {
                ColoredSnackbar.make(this, getSnackBarTextForStatus(it.syncStatus), Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * PENDING, SENDING and ERROR get localized strings; any other state falls back to the raw
     * number, for example "Status: 7".
     */
    private fun getSnackBarTextForStatus(syncStatus: Int): String =
            when (OutboxSyncState.fromInt(syncStatus)) {
                OutboxSyncState.PENDING -> context.getString(R.string.outbox_pending_status_text)
                OutboxSyncState.SENDING -> context.getString(R.string.outbox_sending_status_text)
                OutboxSyncState.ERROR -> context.getString(R.string.outbox_error_status_text)
                else -> "Status: $syncStatus"
            }
}
