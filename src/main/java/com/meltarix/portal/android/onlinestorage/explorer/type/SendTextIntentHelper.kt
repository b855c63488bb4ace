/*
 * Supplies the context, a clock, and a fixed US-locale timestamp format. It delegates building a
 * file intent from an incoming intent to TextFileIntentCreator, whose result may be null.
 */
package com.meltarix.portal.android.onlinestorage.explorer.type

import android.content.Context
import android.content.Intent
import com.meltarix.portal.android.onlinestorage.mediabackup.ui.CurrentTime
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import java.text.SimpleDateFormat
import java.util.Locale

class SendTextIntentHelper(val context: Context, val currentTime: CurrentTime) {
    /**
     * Locale.US keeps the digits and pattern output the same whatever the device language is.
     */
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US)

    fun createFileIntent(accountId: AccountId, intent: Intent): Intent? = TextFileIntentCreator(accountId, this, intent).createFileIntent()
}
