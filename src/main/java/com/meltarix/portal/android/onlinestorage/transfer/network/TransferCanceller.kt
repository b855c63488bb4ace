package com.meltarix.portal.android.onlinestorage.transfer.network

/** Tells a running transfer that it is no longer wanted. */
class TransferCanceller {
    @Volatile
    var isCancelled = false
        private set

    fun cancel() {
        isCancelled = true
    }
}
