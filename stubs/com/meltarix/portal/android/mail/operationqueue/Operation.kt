/*
 * Stand-in for the maker's operation-queue library (not served): the operation contract that the
 * app's queued mail operations implement. Only the members the app calls.
 */
package com.meltarix.portal.android.mail.operationqueue

data class OperationType(val name: String)

abstract class OperationData

abstract class Operation<T : OperationData>(val data: T) {
    abstract val type: OperationType

    open fun preQueueStep() {}

    protected abstract fun onExecute(): OperationResult

    internal fun run(): OperationResult = onExecute()

    open fun onError(operationResult: OperationResult) {}
}

sealed class OperationResult(val exception: Throwable?) {
    class SUCCESS : OperationResult(null)

    class FAILED(val message: String, exception: Throwable? = null) : OperationResult(exception)

    class RETRY(val message: String, exception: Throwable, val scheduleForInternet: Boolean) : OperationResult(exception)
}

abstract class OperationFactory {
    abstract fun createOperation(operationStoreEntity: com.meltarix.portal.android.mail.operationqueue.persistence.OperationStoreEntity, operationData: OperationData): Operation<out OperationData>

    abstract fun mapOperationDataClass(operationStoreEntity: com.meltarix.portal.android.mail.operationqueue.persistence.OperationStoreEntity): Class<out OperationData>
}
