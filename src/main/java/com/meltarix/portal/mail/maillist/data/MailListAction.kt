/*
 * Lists the actions the mail list can offer, from reading to deleting.
 */
package com.meltarix.portal.mail.maillist.data

enum class MailListAction {
    READ,
    MOVE,
    SPAM,
    FORWARD,
    REPLY,
    STAR,
    SELECT_ALL,
    DELETE,
}
