/*
 * Blocks the calling thread on the in-app purchase API's suspending availability check for an
 * entry point, and builds the "entrypoint=<id>" tracking label using EntryPoint's id rule.
 */
package com.meltarix.portal.iap

import com.meltarix.portal.android.inapppurchase.api.InAppPurchaseApi
import kotlinx.coroutines.runBlocking

class IapWrapper {

    /**
     * runBlocking holds the calling thread until the check returns, and it throws
     * InterruptedException if that thread is interrupted while waiting.
     */
    @Throws(InterruptedException::class)
    fun isEntryPointAvailableBlocking(entryPointId: String): Boolean =
        runBlocking { InAppPurchaseApi.isEntryPointAvailable(entryPointId) }

    fun getTrackingLabelsForEntryPoint(isBrandCom: Boolean, entryPoint: EntryPoint): String =
        "entrypoint=" + EntryPoint.getEntryPointForAccount(isBrandCom, entryPoint)
}
