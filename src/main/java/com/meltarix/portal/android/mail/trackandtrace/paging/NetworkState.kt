package com.meltarix.portal.android.mail.trackandtrace.paging

/** Where loading the orders is. */
enum class Status {
    RUNNING,
    SUCCESS,
    FAILED,
}

/** The state of loading the orders, with the error of a failed load. */
data class NetworkState(val status: Status, val throwable: Throwable? = null)
