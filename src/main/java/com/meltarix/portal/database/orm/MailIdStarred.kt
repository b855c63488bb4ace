/*
 * Pairs a mail id with its starred flag.
 */
package com.meltarix.portal.database.orm

data class MailIdStarred(val id: Long, val isStarred: Boolean)
