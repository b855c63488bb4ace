/*
 * Starts the app a user picked in the sharing picker, either with a link as plain text or with a
 * stored file exposed through a FileProvider.
 */
package com.meltarix.portal.android.onlinestorage.shares.picker

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.utils.FileUtils

object PickerItemActivityLauncher {
    /**
     * setClassName makes the intent explicit, so only the picked activity receives it.
     */
    fun launchActivityForSharingLink(context: Context, item: PickerItem.AppItem, message: String) = context.startActivity(
        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message).setClassName(item.packageName, item.className),
    )

    fun launchActivityForFileExport(context: Context, componentName: ComponentName, resource: Resource, accountId: AccountId) {
        // The authority must match the app's declared FileProvider, and getUriForFile throws
        // IllegalArgumentException when the file lies outside its configured paths.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", FileUtils.getShareFile(accountId, resource))
        // The read flag lets the receiver open the content URI.
        context.startActivity(
            Intent(Intent.ACTION_SEND).setType(resource.mimeType ?: "application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .setComponent(componentName)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
        )
    }
}
