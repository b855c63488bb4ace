/*
 * Names the types of the queued mail operations; each type is built once from its string name.
 */
package com.meltarix.portal.queue

import com.meltarix.portal.android.mail.operationqueue.OperationType

object MailOperations {
    val SET_FLAG = OperationType("SET_FLAG")
    val MOVE = OperationType("MOVE")
    val LIST_FOLDERS = OperationType("LIST_FOLDERS")
    val REFRESH_FOLDER = OperationType("REFRESH_FOLDER")
    val EMPTY_FOLDER = OperationType("EMPTY_FOLDER")
    val DELETE = OperationType("DELETE")
    val SET_SPAM = OperationType("SET_SPAM")
}
