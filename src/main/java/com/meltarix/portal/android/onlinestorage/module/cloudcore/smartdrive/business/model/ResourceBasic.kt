/*
 * A reduced resource record; as a data class it compares by all of its fields, unlike Resource,
 * which compares by id only.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model

data class ResourceBasic(
    val resourceId: String,
    val parentResourceId: String,
    val name: String?,
    val mimeType: String?,
    val size: Long,
    val modificationMillis: Long,
)
