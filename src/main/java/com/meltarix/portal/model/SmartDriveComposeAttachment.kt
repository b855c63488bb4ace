package com.meltarix.portal.model

/** An attachment kept in the online storage; it is sent as a link ([downloadUri]). */
class SmartDriveComposeAttachment : ComposeAttachment() {
    var downloadUri: String? = null
}
