/*
 * Holds the inbox ad settings, declaring a false default for the flag and a null default for the
 * publisher id.
 */
package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonProperty

data class CriteInboxAdJson(
    @JsonProperty("criteoInboxAdEnabled") val criteoInboxAdEnabled: Boolean = false,
    @JsonProperty("criteoPublisherId") val criteoPublisherId: String? = null
)
