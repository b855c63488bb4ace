/*
 * Stand-in for the maker's operation-queue library (not served): a stored queue entry.
 */
package com.meltarix.portal.android.mail.operationqueue.persistence

import com.meltarix.portal.android.mail.operationqueue.OperationType

class OperationStoreEntity(val operationType: OperationType)
