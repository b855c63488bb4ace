/*
 * Parses a JSON response about one resource into typed objects. fromJson reads an optional share
 * block and the info block, and info recurses into children so that a folder listing becomes a
 * tree of Info.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model

import com.fasterxml.jackson.databind.JsonNode
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ContainerHelper

class ResponseInfo(val share: ShareList?, val info: Info) {

    class ShareList(val share: List<Share>)

    class Share(val expirationMillis: Long?, val resourcePermission: ResourcePermission)

    class ResourcePermission(val writable: Boolean)

    class Info(
        val resourceId: String,
        val parentResourceId: String?,
        val name: String,
        val resourceType: String,
        val size: Long,
        val creationMillis: Long,
        val modificationMillis: Long,
        val mimeType: String?,
        val children: List<Info>,
    ) {
        fun isContainer() = ContainerHelper.isContainer(resourceType) || ContainerHelper.isAliasContainer(resourceType)
    }

    companion object {
        /**
         * The share block is used only when it is a JSON object, and an absent one gives a null
         * ShareList. A non-numeric expirationMillis becomes null.
         */
        fun fromJson(node: JsonNode) = ResponseInfo(
            node["share"]?.takeIf { it.isObject }?.let { list ->
                ShareList(list["share"].map { Share(it["expirationMillis"]?.takeIf { e -> e.isNumber }?.asLong(), ResourcePermission(it["resourcePermission"]["writable"].asBoolean())) })
            },
            info(node["info"]),
        )

        /**
         * textValue gives null for a JSON null or a non-text value, which is why only parentId and
         * mimeType are nullable. Children default to an empty list when absent.
         */
        private fun info(node: JsonNode): Info = Info(
            node["id"].asText(),
            node["parentId"].textValue(),
            node["name"].asText(),
            node["type"].asText(),
            node["size"].asLong(),
            node["created"].asLong(),
            node["modified"].asLong(),
            node["mimeType"].textValue(),
            node["children"]?.map(::info) ?: emptyList(),
        )
    }
}
