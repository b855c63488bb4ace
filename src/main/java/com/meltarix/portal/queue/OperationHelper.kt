package com.meltarix.portal.queue

import java.io.IOException

object OperationHelper {
    /** True when the operation failed for want of a connection, so it should wait for one. */
    fun shouldScheduleForInternet(exception: Exception): Boolean =
        generateSequence<Throwable>(exception) { it.cause }.any { it is IOException }
}
