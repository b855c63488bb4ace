/*
 * The outcome of an operation: either a value or the throwable that stopped it.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils

sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()

    data class Error(val error: Throwable) : Result<Nothing>()
}
