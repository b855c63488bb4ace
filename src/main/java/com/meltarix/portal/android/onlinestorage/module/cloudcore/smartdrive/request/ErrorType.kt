/*
 * Error categories for storage requests. fromHttpCode maps HTTP statuses, for example 409 to
 * GENERAL_DUPLICATE_FOLDER, and any unlisted code such as 500 to GENERAL.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request

enum class ErrorType {
    NETWORK,
    NOT_FOUND,
    GENERAL_DUPLICATE_FOLDER,
    GENERAL_NAME_NOT_VALID,
    QUOTA_EXCEEDED,
    GENERAL_NOT_ENOUGH_DISK_SPACE,
    GENERAL_MULTIPART_PARTIAL_ERROR,
    LIMIT_REACHED,
    GENERAL,
    ;

    fun isNetworkException() = this == NETWORK

    companion object {
        /**
         * Never yields NETWORK or the disk space and multipart types.
         */
        fun fromHttpCode(code: Int) = when (code) {
            404 -> NOT_FOUND
            409 -> GENERAL_DUPLICATE_FOLDER
            400 -> GENERAL_NAME_NOT_VALID
            507 -> QUOTA_EXCEEDED
            429 -> LIMIT_REACHED
            else -> GENERAL
        }
    }
}
