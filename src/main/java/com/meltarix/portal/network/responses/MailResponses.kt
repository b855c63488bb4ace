package com.meltarix.portal.network.responses

class TokenResponse(
    @get:com.fasterxml.jackson.annotation.JsonProperty("access_token") var accessToken: String = "",
    @get:com.fasterxml.jackson.annotation.JsonProperty("refresh_token") var refreshToken: String = "",
)

class AccountInfoResponse(
    var email: String = "",
    var name: String = "",
    var newsletterWebViewUri: String? = null,
    var mobileContextEndpoint: String? = null,
    var obfuscatedUserId: String? = null,
    var quota: MailQuotaResponse? = null,
)

/** The account's mail quota in bytes. */
class MailQuotaResponse(var used: Long = 0, var total: Long = 0)

class SpamSettingResponse(var mode: String = "")

class MailListResponse(var revision: String? = null, var mail: List<RestMailHeader> = emptyList())

class MailIdsResponse(var revision: String? = null, var ids: List<String> = emptyList())

class RestMailHeader(
    var uri: String = "",
    var bodyUri: String = "",
    var from: String = "",
    var to: String = "",
    var subject: String = "",
    var internalDate: Long = 0,
    var seen: Boolean = false,
    var flagged: Boolean = false,
    var answered: Boolean = false,
    var hasHtml: Boolean = false,
    var pgpType: String? = null,
    var revision: String? = null,
    var attachments: List<RestAttachment> = emptyList(),
    var newsletterUnsubscribeUri: String? = null,
    /** The smart-inbox category: GENERAL, NEWSLETTER, ORDER or SOCIAL_MEDIA. */
    var category: String? = null,
)

class RestAttachment(
    var id: Long = 0,
    var name: String = "",
    var contentType: String = "",
    var size: Long = 0,
    var contentId: String? = null,
    var uri: String = "",
)
