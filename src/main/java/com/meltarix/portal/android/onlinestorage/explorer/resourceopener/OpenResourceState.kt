/*
 * The outcome of fetching a resource to open: either the downloaded local file with the mode to
 * open it in, or the error that stopped the download.
 */
package com.meltarix.portal.android.onlinestorage.explorer.resourceopener

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.utils.FileMode
import java.io.File

sealed class OpenResourceState(val resource: Resource) {
    class Downloaded(resource: Resource, val file: File, val fileMode: FileMode) : OpenResourceState(resource)

    class Failed(resource: Resource, val error: Throwable) : OpenResourceState(resource)
}
