package com.meltarix.portal.network.responses

/** The token answer of the sign-in service. */
class TokenResponse(
    @get:com.fasterxml.jackson.annotation.JsonProperty("access_token") var accessToken: String = "",
    @get:com.fasterxml.jackson.annotation.JsonProperty("refresh_token") var refreshToken: String = "",
)

/** The address and display name of the signed-in account. */
class AccountInfoResponse(var email: String = "", var name: String = "")

/** The spam handling chosen on the server ("THREE_WAY", ...). */
class SpamSettingResponse(var mode: String = "")

/** A page of mail headers of one folder, with the folder's revision at the time of the answer. */
class MailListResponse(var revision: String? = null, var mail: List<RestMailHeader> = emptyList())

/** The uris of the mails of one folder, with the folder's revision. */
class MailIdsResponse(var revision: String? = null, var ids: List<String> = emptyList())

/** The header of one mail: [uri] is "../Mail/<id>", [bodyUri] "../Mail/<id>/Body". */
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
)

/** An attachment of a mail; [contentId] is set for inline parts, [uri] is "../Mail/<id>/Attachment/<id>". */
class RestAttachment(
    var id: Long = 0,
    var name: String = "",
    var contentType: String = "",
    var size: Long = 0,
    var contentId: String? = null,
    var uri: String = "",
)
