/*
 * Stand-in for the maker's operation-queue library (not served): the queue that a module creates
 * for its operations, with the members the app calls. A queued operation runs its pre-queue step
 * at once and is stored (type and data as JSON) in a SQLite database named after the configured
 * store, so it survives a restart. The stored operations run in order on the queue's own thread,
 * built by the module's OperationFactory, while the execution constraint holds: SUCCESS and FAILED
 * remove the entry (FAILED after onError), RETRY keeps it, stops the run and asks the module's
 * RetryScheduler to run the queue again later.
 */
package com.meltarix.portal.android.mail.operationqueue

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.meltarix.portal.android.mail.operationqueue.persistence.OperationStoreEntity
import java.util.concurrent.Executors

interface OperationQueueModuleAdapter

interface DependencyHandler

interface RetryScheduler {
    /** Runs [operationQueue] again later; with [scheduleForInternet] once the device is online. */
    fun scheduleRetry(operationQueue: OperationQueue, scheduleForInternet: Boolean)
}

data class OperationQueueConfiguration(val storeName: String)

class OperationQueue(
    context: Context,
    private val operationFactory: OperationFactory,
    private val retryScheduler: RetryScheduler,
    val configuration: OperationQueueConfiguration,
) {
    var executingConstraint: () -> Boolean = { true }

    private val store = object : SQLiteOpenHelper(context, configuration.storeName, null, 1) {
        override fun onCreate(db: SQLiteDatabase) =
            db.execSQL("CREATE TABLE operation (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, data TEXT NOT NULL)")

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }
    private val json = jacksonObjectMapper()
    private val executor = Executors.newSingleThreadExecutor { Thread(it, configuration.storeName).apply { isDaemon = true } }

    /** Runs the operation's pre-queue step, stores the operation and runs the queue. */
    fun enqueue(operation: Operation<out OperationData>) {
        operation.preQueueStep()
        store.writableDatabase.insert("operation", null, ContentValues().apply {
            put("type", operation.type.name)
            put("data", json.writeValueAsString(operation.data))
        })
        execute()
    }

    /** Runs the stored operations, oldest first, on the queue's thread. */
    fun execute() {
        executor.execute(::runStored)
    }

    private fun runStored() {
        while (true) {
            val entity = firstStored() ?: return
            if (!executingConstraint()) return retryScheduler.scheduleRetry(this, true)
            // an entry that no operation can be built from (unknown type, unreadable data) is dropped
            val operation = runCatching {
                operationFactory.createOperation(entity, json.readValue(entity.data, operationFactory.mapOperationDataClass(entity)))
            }.getOrNull()
            val result = try {
                operation?.run() ?: OperationResult.FAILED("No operation for ${entity.operationType.name}")
            } catch (e: Exception) {
                OperationResult.FAILED("Operation ${entity.operationType.name} failed", e)
            }
            if (result !is OperationResult.SUCCESS) operation?.onError(result)
            if (result is OperationResult.RETRY) return retryScheduler.scheduleRetry(this, result.scheduleForInternet)
            store.writableDatabase.delete("operation", "id = ?", arrayOf(entity.id.toString()))
        }
    }

    private fun firstStored(): OperationStoreEntity? =
        store.readableDatabase.rawQuery("SELECT id, type, data FROM operation ORDER BY id LIMIT 1", null).use {
            if (it.moveToFirst()) OperationStoreEntity(it.getLong(0), OperationType(it.getString(1)), it.getString(2)) else null
        }
}

class OperationQueueHandle(val operationQueue: OperationQueue)

object OperationQueueModule {

    /** Creates the module's queue; the operations stored before (by an earlier run) start at once. */
    @Suppress("UNUSED_PARAMETER")
    fun createInstance(
        context: Context,
        moduleAdapter: OperationQueueModuleAdapter,
        operationFactory: OperationFactory,
        dependencyHandler: DependencyHandler,
        retryScheduler: RetryScheduler,
        configuration: OperationQueueConfiguration,
    ) = OperationQueueHandle(OperationQueue(context, operationFactory, retryScheduler, configuration).apply { execute() })
}
