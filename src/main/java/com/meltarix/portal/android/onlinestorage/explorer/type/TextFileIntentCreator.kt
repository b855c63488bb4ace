/*
 * Writes the text carried by a share intent into a file in the account's temporary upload cache
 * and returns a new ACTION_SEND intent whose EXTRA_STREAM is that file's Uri, so text can be
 * handled like a shared file.
 */
package com.meltarix.portal.android.onlinestorage.explorer.type

import android.content.Intent
import android.net.Uri
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.utils.FileUtils
import java.io.File
import java.io.IOException
import java.util.Date
import timber.log.Timber

internal class TextFileIntentCreator(
    private val accountId: AccountId,
    private val helper: SendTextIntentHelper,
    private val intent: Intent
) {

    fun createFileIntent(): Intent? {
        return try {
            // The file name comes from a string resource filled with the helper's current time,
            // formatted by its date format.
            val resultFileName = helper.context.getString(R.string.cloud_name_of_text_file_shared_with_cloud, helper.simpleDateFormat.format(Date(helper.currentTime.millis)))
            val resultFile = File(FileUtils.getCacheUploadTemporaryCacheDirectory(accountId), resultFileName)
            // Missing extras or missing text produce an empty file rather than an error.
            val resultString = intent.extras?.getString(Intent.EXTRA_TEXT) ?: ""
            org.apache.commons.io.FileUtils.writeStringToFile(resultFile, resultString)
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(resultFile))
        } catch (e: IOException) {
            Timber.e(e)
            null
        }
    }
}
