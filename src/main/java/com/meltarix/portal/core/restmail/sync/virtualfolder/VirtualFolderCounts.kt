/*
 * Jackson-built pair of a folder's mail counts, read from the JSON fields total and unread.
 */
package com.meltarix.portal.core.restmail.sync.virtualfolder

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class VirtualFolderCounts @JsonCreator constructor(
    @JsonProperty("total") val total: Int,
    @JsonProperty("unread") val unread: Int,
)
