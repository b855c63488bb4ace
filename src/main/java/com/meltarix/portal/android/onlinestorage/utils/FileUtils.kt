/*
 * Builds paths in the app cache for uploads, shares and camera photos. The cache folder comes from
 * the application component on every access.
 */
package com.meltarix.portal.android.onlinestorage.utils

import android.net.Uri
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileUtils {
    private val cacheDir: File get() = ComponentProvider.getApplicationComponent().context.cacheDir

    @JvmStatic
    fun getCacheUploadTemporaryCacheDirectory(accountId: AccountId): File =
        File(cacheDir, "upload/$accountId").apply { mkdirs() }

    @JvmStatic
    fun getShareFile(accountId: AccountId, resource: Resource): File = File(cacheDir, "share/$accountId/${resource.resourceId}/${File(resource.name.orEmpty()).name}")

    @JvmStatic
    fun createPhotoUploadFile(): File =
        File(photoUploadDir(), "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".jpg")

    @JvmStatic
    fun cleanPhotoUploadDir() {
        // Deletes only direct entries and skips a null listing.
        photoUploadDir().listFiles()?.forEach { it.delete() }
    }

    @JvmStatic
    fun getLatestPhotoUploadFileUri(): Uri? =
        photoUploadDir().listFiles()?.filter { it.length() > 0 }?.maxByOrNull { it.lastModified() }?.let { Uri.fromFile(it) }

    private fun photoUploadDir() = File(cacheDir, "photo_upload").apply { mkdirs() }
}
