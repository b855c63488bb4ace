package com.meltarix.portal.android.onlinestorage.transfer

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Runs the transfers one after another, off the main thread. */
class CancellableExecutor : Executor {
    private val executor = Executors.newSingleThreadExecutor()

    override fun execute(command: Runnable) = executor.execute(command)
}
