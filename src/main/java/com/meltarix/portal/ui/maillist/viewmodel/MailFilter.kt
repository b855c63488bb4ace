/*
 * Criteria that narrow a mail list; callers pass them as a set.
 */
package com.meltarix.portal.ui.maillist.viewmodel

enum class MailFilter {
    READ,
    UNREAD,
    ATTACHMENTS,
    FAVORITE,
}
