package com.meltarix.portal.android.onlinestorage.utils

import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import java.io.File

/** Where the module keeps files on the device. */
object FileUtils {
    /** Files made on the device to be uploaded for the account, e.g. from shared text. */
    @JvmStatic
    fun getCacheUploadTemporaryCacheDirectory(accountId: AccountId): File =
        File(ComponentProvider.getApplicationComponent().context.cacheDir, "upload/$accountId").apply { mkdirs() }
}
