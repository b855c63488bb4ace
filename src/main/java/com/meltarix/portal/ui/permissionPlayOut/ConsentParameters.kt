/*
 * Serializable consent payload: its email is written to JSON as customer_email, and its purchase
 * flag is omitted when null.
 */
package com.meltarix.portal.ui.permissionPlayOut

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class ConsentParameters(
    @get:JsonProperty("customer_email") @JsonProperty("customer_email") val email: String,
    @JsonInclude(value = JsonInclude.Include.NON_NULL) val mobileAppPurchase: Boolean?,
    val mobileAppPurchaseUrl: String
) : Serializable
