package com.meltarix.portal.newsletter.webview

/** Whether the newsletter page failed its handshake in this run; then the newsletter folder is shown as a list. */
class NewsletterWebHandshakeStatus {
    var isNewsletterHandshakeFailed: Boolean = false
}
