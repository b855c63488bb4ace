/*
 * Maps a failure to one of three connect-error kinds. A SmartDriveException of type LIMIT_REACHED
 * or NETWORK maps to its own kind; any other exception or type gives UNKNOWN.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException

enum class ConnectingShareErrorType {
    UNKNOWN,
    LIMIT_REACHED,
    CONNECTION_PROBLEM,
    ;

    companion object {
        fun fromThrowable(throwable: Throwable): ConnectingShareErrorType = when ((throwable as? SmartDriveException)?.type) {
            ErrorType.LIMIT_REACHED -> LIMIT_REACHED
            ErrorType.NETWORK -> CONNECTION_PROBLEM
            else -> UNKNOWN
        }
    }
}
