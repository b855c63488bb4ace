package com.meltarix.portal.android.mail.draftsync.operationqueue

import android.content.Context
import com.meltarix.portal.android.mail.operationqueue.Operation
import com.meltarix.portal.android.mail.operationqueue.OperationData
import com.meltarix.portal.android.mail.operationqueue.OperationFactory
import com.meltarix.portal.android.mail.operationqueue.DependencyHandler
import com.meltarix.portal.android.mail.operationqueue.OperationQueueModuleAdapter
import com.meltarix.portal.android.mail.operationqueue.RetryScheduler
import com.meltarix.portal.android.mail.operationqueue.persistence.OperationStoreEntity
import com.meltarix.portal.queue.OperationQueueRetryWorker
import javax.inject.Inject

class DraftOperationFactory @Inject constructor() : OperationFactory() {

    override fun createOperation(operationStoreEntity: OperationStoreEntity, operationData: OperationData): Operation<out OperationData> =
        throw IllegalArgumentException("No draft operation of type ${operationStoreEntity.operationType}")

    override fun mapOperationDataClass(operationStoreEntity: OperationStoreEntity): Class<out OperationData> =
        throw IllegalArgumentException("No draft operation of type ${operationStoreEntity.operationType}")
}

class DraftOperationQueueDependencyHandler @Inject constructor() : DependencyHandler

class RetryCommandsScheduler @Inject constructor(context: Context) : RetryScheduler by OperationQueueRetryWorker.Scheduler(context)

class DraftOperationQueueModuleAdapter @Inject constructor() : OperationQueueModuleAdapter
