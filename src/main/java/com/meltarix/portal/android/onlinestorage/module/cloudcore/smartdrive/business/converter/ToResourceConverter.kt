/*
 * Maps ResponseInfo entries to Resource values that carry only identity, type, size, times and
 * MIME type; the thumbnail, description and share fields get null or false.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.converter

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseInfo

object ToResourceConverter {
    /**
     * With includeContainers false every container entry is dropped; with true the whole list is
     * mapped in its order.
     */
    @JvmStatic
    fun convert(children: List<ResponseInfo.Info>, includeContainers: Boolean): List<Resource> =
        children.filter { includeContainers || !it.isContainer() }.map(::toResource)

    @JvmStatic
    fun convert(responseInfo: ResponseInfo): Resource = toResource(responseInfo.info)

    private fun toResource(info: ResponseInfo.Info) = Resource(
        info.resourceId, info.parentResourceId, info.name, info.resourceType, info.size, info.creationMillis,
        info.modificationMillis, info.mimeType, null, null, false, null, false,
    )
}
