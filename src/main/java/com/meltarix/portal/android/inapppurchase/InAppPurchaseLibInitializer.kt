package com.meltarix.portal.android.inapppurchase

import android.content.Context
import com.meltarix.portal.android.inapppurchase.api.InAppPurchaseApi
import com.meltarix.portal.android.inapppurchase.di.InAppPurchaseComponent
import com.meltarix.portal.android.lib.moduleintegrator.module.IAPConfig

object InAppPurchaseLibInitializer {
    lateinit var inAppPurchaseComponent: InAppPurchaseComponent
        private set

    /** The modules' purchase settings, handed in by the host: the free products that the purchase screen names. */
    var iapConfigs: List<IAPConfig> = emptyList()

    fun init(context: Context) {
        inAppPurchaseComponent = InAppPurchaseComponent(context.applicationContext)
        // the api object outlives an application (tests start one per test): it takes this one's parts
        inAppPurchaseComponent.inject(InAppPurchaseApi)
    }
}
