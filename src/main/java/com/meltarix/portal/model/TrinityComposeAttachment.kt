package com.meltarix.portal.model

/** An attachment that the mail server keeps ("trinity://"); it is sent by its [downloadUri]. */
class TrinityComposeAttachment : ComposeAttachment() {
    var downloadUri: String? = null
}
