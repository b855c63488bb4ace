/*
 * A mutable holder for a single handshake-failed flag, false until set.
 */
package com.meltarix.portal.newsletter.webview

class NewsletterWebHandshakeStatus {
    var isNewsletterHandshakeFailed: Boolean = false
}
