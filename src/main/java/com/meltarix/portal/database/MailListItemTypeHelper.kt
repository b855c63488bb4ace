package com.meltarix.portal.database

import android.database.Cursor
import com.meltarix.portal.android.database.room.contract.MailContract

/** Tells the kinds of mail-list rows apart. */
object MailListItemTypeHelper {

    /** True for a mail cursor row (MailContract names) that is an inbox ad, as MailDao marks them. */
    @JvmStatic
    fun isInboxAd(cursor: Cursor): Boolean = cursor.getString(cursor.getColumnIndexOrThrow(MailContract.mailType)) == "INBOX_AD"
}
