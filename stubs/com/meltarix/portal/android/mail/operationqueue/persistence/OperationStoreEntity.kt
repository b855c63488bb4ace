/*
 * Stand-in for the maker's operation-queue library (not served): a stored queue entry (its
 * operation's type and data as JSON).
 */
package com.meltarix.portal.android.mail.operationqueue.persistence

import com.meltarix.portal.android.mail.operationqueue.OperationType

class OperationStoreEntity(val id: Long, val operationType: OperationType, val data: String)
