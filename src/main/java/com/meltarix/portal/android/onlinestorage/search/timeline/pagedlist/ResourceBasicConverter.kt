/*
 * Builds a full Resource from a ResourceBasic, marking it as a file. The modification time is
 * passed in both time positions, and the remaining fields get null or false.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResourceBasic
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ContainerHelper

fun toResource(basic: ResourceBasic) = Resource(
    basic.resourceId, basic.parentResourceId, basic.name, ContainerHelper.TYPE_FILE, basic.size, basic.modificationMillis,
    basic.modificationMillis, basic.mimeType, null, null, false, null, false,
)
