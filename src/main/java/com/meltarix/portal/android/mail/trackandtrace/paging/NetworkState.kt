package com.meltarix.portal.android.mail.trackandtrace.paging

enum class Status {
    RUNNING,
    SUCCESS,
    FAILED,
}

data class NetworkState(val status: Status, val throwable: Throwable? = null)
