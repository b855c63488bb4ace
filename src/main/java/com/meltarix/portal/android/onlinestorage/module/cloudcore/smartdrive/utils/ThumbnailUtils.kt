/*
 * Builds a thumbnail URL for a resource at the given size through the selected account's
 * communicator. It gives null when no account is selected or no URL results.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils

import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

object ThumbnailUtils {
    @JvmStatic
    fun buildThumbnailUrl(resource: Resource, size: Int): String? =
        ComponentProvider.getApplicationComponent().onlineStorageAccountManager.selectedAccount?.smartDriveCommunicator
            ?.thumbnailUrl(resource, size)?.toStringUrl()
}
