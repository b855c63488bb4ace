/*
 * Opens a local folder in a file manager through the external storage documents provider, and
 * shows a toast when no app can open it.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup.notification

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.provider.DocumentsContract
import android.widget.Toast
import com.meltarix.portal.android.onlinestorage.module.R
import java.io.File

class FolderManagerOpener(private val context: Context) {
    fun openFolderManager(folder: File) {
        // For example, /storage/emulated/0/DCIM/Camera under the storage root /storage/emulated/0
        // gives DCIM/Camera. A folder outside the root keeps its whole path, minus the outer
        // slashes.
        val relative = folder.absolutePath.removePrefix(Environment.getExternalStorageDirectory().absolutePath).trim('/')
        // The document id is "primary:" plus the relative path, for example primary:DCIM/Camera.
        val uri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:$relative")
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, DocumentsContract.Document.MIME_TYPE_DIR)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.cloud_no_file_manager, Toast.LENGTH_LONG).show()
        }
    }
}
