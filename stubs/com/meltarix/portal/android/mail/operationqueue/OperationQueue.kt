/*
 * Stand-in for the maker's operation-queue library (not served): the queue that a module creates
 * for its operations, with the members the app calls. Nothing in the app queues an operation yet,
 * so the queue only holds its configuration and its execution constraint.
 */
package com.meltarix.portal.android.mail.operationqueue

import android.content.Context

interface OperationQueueModuleAdapter

interface DependencyHandler

interface RetryScheduler

data class OperationQueueConfiguration(val storeName: String)

class OperationQueue(val configuration: OperationQueueConfiguration) {
    var executingConstraint: () -> Boolean = { true }
}

class OperationQueueHandle(val operationQueue: OperationQueue)

object OperationQueueModule {

    @Suppress("UNUSED_PARAMETER")
    fun createInstance(
        context: Context,
        moduleAdapter: OperationQueueModuleAdapter,
        operationFactory: OperationFactory,
        dependencyHandler: DependencyHandler,
        retryScheduler: RetryScheduler,
        configuration: OperationQueueConfiguration,
    ) = OperationQueueHandle(OperationQueue(configuration))
}
