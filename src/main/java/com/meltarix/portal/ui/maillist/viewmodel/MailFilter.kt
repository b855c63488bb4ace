package com.meltarix.portal.ui.maillist.viewmodel

/** A filter of the mail list: only read, unread, with attachments or starred (favourite) mails. */
enum class MailFilter {
    READ,
    UNREAD,
    ATTACHMENTS,
    FAVORITE,
}
