/*
 * A compose attachment that adds a mutable download URI, null until it is set.
 */
package com.meltarix.portal.model

class TrinityComposeAttachment : ComposeAttachment() {
    var downloadUri: String? = null
}
