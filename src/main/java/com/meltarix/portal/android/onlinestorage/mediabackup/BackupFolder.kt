package com.meltarix.portal.android.onlinestorage.mediabackup

/**
 * A folder of the device's media store whose photos and videos are backed up: by its bucket id, or
 * with its subfolders by its path. The last ids are the newest media already backed up.
 */
class BackupFolder(
    val path: String,
    val bucketId: Long,
    private val includeSubfolders: Boolean,
    val isEnabled: Boolean = true,
    var lastPhotoId: Long = 0,
    var lastVideoId: Long = 0,
) {
    fun includeSubfolders() = includeSubfolders
}
