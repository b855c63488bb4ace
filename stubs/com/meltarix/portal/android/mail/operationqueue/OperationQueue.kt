/*
 * Stand-in for the maker's operation-queue library (not served): the queue that a module creates
 * for its operations, with the members the app calls. Nothing in the app queues an operation yet,
 * so the queue only holds its configuration and its execution constraint.
 */
package com.meltarix.portal.android.mail.operationqueue

import android.content.Context

/** What a queue needs from the module that owns it. */
interface OperationQueueModuleAdapter

/** Decides which queued operations wait for others. */
interface DependencyHandler

/** Plans the retries of failed operations. */
interface RetryScheduler

/** The name of the store that keeps a queue's operations. */
data class OperationQueueConfiguration(val storeName: String)

class OperationQueue(val configuration: OperationQueueConfiguration) {
    /** Queued operations run only while this holds. */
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
