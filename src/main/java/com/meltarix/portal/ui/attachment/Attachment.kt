package com.meltarix.portal.ui.attachment

import android.net.Uri

/** An attachment of a stored mail, as the attachment screens handle it. */
class Attachment(
    var id: Long = 0,
    var attachmentId: Long = 0,
    var accountId: Long = 0,
    var mailId: Long = 0,
    var name: String = "",
    var contentType: String = "",
    var attachmentUri: String? = null,
    var attachmentLocalPathUri: Uri? = null,
    var temporaryUriFactoryUri: String? = null,
    var action: Int = 0,
)
