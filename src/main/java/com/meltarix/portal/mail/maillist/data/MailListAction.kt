package com.meltarix.portal.mail.maillist.data

/** The actions the list offers on mails of a folder (by the names of the app's actions). */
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
