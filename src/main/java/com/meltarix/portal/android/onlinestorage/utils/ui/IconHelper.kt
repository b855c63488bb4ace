/*
 * Picks icons: the trash folder and image MIME types get their own icons, and everything else gets
 * the generic one.
 */
package com.meltarix.portal.android.onlinestorage.utils.ui

import androidx.annotation.DrawableRes
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract

object IconHelper {
    @JvmStatic
    @DrawableRes
    fun getFolderIconRes(systemFolder: Contract.SystemFolder): Int =
        if (systemFolder == Contract.SystemFolder.TRASH) R.drawable.cloud_ic_trash else R.drawable.cloud_ic_folder

    @JvmStatic
    @DrawableRes
    fun getFileIconRes(name: String, mimeType: String): Int =
        if (mimeType.startsWith("image/")) R.drawable.cloud_ic_file_image else R.drawable.cloud_ic_file
}
