/*
 * Plugs draft sync into the operation queue. A stored operation is read back as
 * DraftOperationData, rebuilt by DraftOperationFactory into a DraftOperation, and executed by
 * calling the DraftRepo method that its type selects. The kind of exception thrown, if any, sets
 * the result. The dependency handler, retry scheduler and module adapter classes supply the
 * remaining queue pieces through injected constructors.
 */
package com.meltarix.portal.android.mail.draftsync.operationqueue

import android.content.Context
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.operationqueue.Operation
import com.meltarix.portal.android.mail.operationqueue.OperationData
import com.meltarix.portal.android.mail.operationqueue.OperationFactory
import com.meltarix.portal.android.mail.operationqueue.DependencyHandler
import com.meltarix.portal.android.mail.operationqueue.OperationQueueModuleAdapter
import com.meltarix.portal.android.mail.operationqueue.OperationResult
import com.meltarix.portal.android.mail.operationqueue.OperationType
import com.meltarix.portal.android.mail.operationqueue.RetryScheduler
import com.meltarix.portal.android.mail.operationqueue.persistence.OperationStoreEntity
import com.meltarix.portal.queue.OperationQueueRetryWorker
import dagger.Lazy
import javax.inject.Inject

/** The draft sync's operations: a draft to the server, a draft off the server, and the server's drafts to the store. */
object DraftOperations {
    val UPLOAD = OperationType("UPLOAD_DRAFT")
    val DELETE = OperationType("DELETE_DRAFT")
    val SYNC = OperationType("SYNC_DRAFTS")
}

/**
 * SYNC needs only accountId, UPLOAD reads draftId, and DELETE reads accountId and uid; fields an
 * operation does not use keep their defaults.
 */
class DraftOperationData(val accountId: Long, val draftId: Long = 0, val uid: String? = null) : OperationData()

/** Runs one draft operation on the store; an unreachable server retries it once the device is online. */
class DraftOperation(override val type: OperationType, data: DraftOperationData, private val draftRepo: DraftRepo) :
    Operation<DraftOperationData>(data) {

    /**
     * Any type other than UPLOAD or DELETE runs a pull. A DELETE without a uid throws
     * NullPointerException at the !!, and the general catch turns it into FAILED. RequestException
     * is caught first, so only it gives RETRY.
     */
    override fun onExecute(): OperationResult = try {
        when (type) {
            DraftOperations.UPLOAD -> draftRepo.upload(data.draftId)
            DraftOperations.DELETE -> draftRepo.deleteOnServer(data.accountId, data.uid!!)
            else -> draftRepo.pull(data.accountId)
        }
        OperationResult.SUCCESS()
    } catch (e: RequestException) {
        OperationResult.RETRY("The mail server was not reached", e, true)
    } catch (e: Exception) {
        OperationResult.FAILED("The mail server refused the draft operation ${type.name}", e)
    }

    /**
     * Only a FAILED upload marks its draft as failed; a RETRY result, or a failed DELETE or SYNC,
     * leaves the repo untouched here.
     */
    override fun onError(operationResult: OperationResult) {
        if (type == DraftOperations.UPLOAD && operationResult is OperationResult.FAILED) draftRepo.markFailed(data.draftId)
    }
}

/**
 * draftRepo is a dagger.Lazy, so the DraftRepo is not obtained until the first operation is
 * created.
 */
class DraftOperationFactory @Inject constructor(private val draftRepo: Lazy<DraftRepo>) : OperationFactory() {

    /**
     * The cast expects data mapped by mapOperationDataClass; any other OperationData subclass
     * throws ClassCastException.
     */
    override fun createOperation(operationStoreEntity: OperationStoreEntity, operationData: OperationData): Operation<out OperationData> =
        DraftOperation(operationStoreEntity.operationType, operationData as DraftOperationData, draftRepo.get())

    override fun mapOperationDataClass(operationStoreEntity: OperationStoreEntity): Class<out OperationData> =
        if (operationStoreEntity.operationType in listOf(DraftOperations.UPLOAD, DraftOperations.DELETE, DraftOperations.SYNC)) {
            DraftOperationData::class.java
        } else {
            throw IllegalArgumentException("No draft operation of type ${operationStoreEntity.operationType}")
        }
}

class DraftOperationQueueDependencyHandler @Inject constructor() : DependencyHandler

/**
 * Every RetryScheduler member is delegated to an OperationQueueRetryWorker.Scheduler built from
 * the injected context.
 */
class RetryCommandsScheduler @Inject constructor(context: Context) : RetryScheduler by OperationQueueRetryWorker.Scheduler(context)

class DraftOperationQueueModuleAdapter @Inject constructor() : OperationQueueModuleAdapter
