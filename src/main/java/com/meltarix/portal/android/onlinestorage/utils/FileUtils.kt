package com.meltarix.portal.android.onlinestorage.utils

import android.net.Uri
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Where the module keeps files on the device (all in the cache, which the FileProvider serves). */
object FileUtils {
    private val cacheDir: File get() = ComponentProvider.getApplicationComponent().context.cacheDir

    /** Files made on the device to be uploaded for the account, e.g. from shared text. */
    @JvmStatic
    fun getCacheUploadTemporaryCacheDirectory(accountId: AccountId): File =
        File(cacheDir, "upload/$accountId").apply { mkdirs() }

    /** Where a file of the account is downloaded to be sent to another app. */
    @JvmStatic
    fun getShareFile(accountId: AccountId, resource: Resource): File = File(cacheDir, "share/$accountId/${resource.resourceId}/${resource.name}")

    /** A new, empty place for the camera to write a photo to upload. */
    @JvmStatic
    fun createPhotoUploadFile(): File =
        File(photoUploadDir(), "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".jpg")

    @JvmStatic
    fun cleanPhotoUploadDir() {
        photoUploadDir().listFiles()?.forEach { it.delete() }
    }

    /** The photo that the camera wrote last, or null when it wrote none. */
    @JvmStatic
    fun getLatestPhotoUploadFileUri(): Uri? =
        photoUploadDir().listFiles()?.filter { it.length() > 0 }?.maxByOrNull { it.lastModified() }?.let { Uri.fromFile(it) }

    private fun photoUploadDir() = File(cacheDir, "photo_upload").apply { mkdirs() }
}
