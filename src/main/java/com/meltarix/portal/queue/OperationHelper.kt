/*
 * Walks the exception and its causes, answering true if any of them is an IOException.
 */
package com.meltarix.portal.queue

import java.io.IOException

object OperationHelper {
    fun shouldScheduleForInternet(exception: Exception): Boolean =
        generateSequence<Throwable>(exception) { it.cause }.any { it is IOException }
}
