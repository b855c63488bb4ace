/*
 * Tells whether the cursor's current row is an inbox ad from its mail type column; a cursor
 * without that column throws.
 */
package com.meltarix.portal.database

import android.database.Cursor
import com.meltarix.portal.android.database.room.contract.MailContract

object MailListItemTypeHelper {

    @JvmStatic
    fun isInboxAd(cursor: Cursor): Boolean = cursor.getString(cursor.getColumnIndexOrThrow(MailContract.mailType)) == "INBOX_AD"
}
