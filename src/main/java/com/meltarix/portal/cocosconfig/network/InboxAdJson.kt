/*
 * Holds inbox advertising settings parsed from JSON. They include an optional nested ad block and
 * several timing values kept as milliseconds.
 */
package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonProperty
import java.util.concurrent.TimeUnit

/**
 * Default durations come from TimeUnit conversions. For example, 15 minutes becomes 900000 and 24
 * hours becomes 86400000. The nested block stays null when its key is absent. Deleting on an empty
 * list response stays on unless the JSON sets it false.
 */
data class InboxAdJson(
    @JsonProperty("enabled") val enabled: Boolean = false,
    @JsonProperty("refreshTimeout") val refreshTimeout: Long = defaultInboxAdRefreshTimeout,
    @JsonProperty("googleInboxAdEnabled") val googleInboxAdEnabled: Boolean = false,
    @JsonProperty("criteoInboxAd") val criteoInboxAdJson: CriteInboxAdJson? = null,
    @JsonProperty("mailListInsertTimeout") val mailListInsertTimeout: Long = TimeUnit.MINUTES.toMillis(15L),
    @JsonProperty("deleteWhenResponseIsEmptyList") val deleteWhenResponseIsEmptyList: Boolean = true,
    @JsonProperty("deleteTimeout") val deleteTimeout: Long = TimeUnit.HOURS.toMillis(24L)
)
