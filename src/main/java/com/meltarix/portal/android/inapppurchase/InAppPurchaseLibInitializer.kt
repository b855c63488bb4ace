package com.meltarix.portal.android.inapppurchase

import android.content.Context
import com.meltarix.portal.android.inapppurchase.api.InAppPurchaseApi
import com.meltarix.portal.android.inapppurchase.di.InAppPurchaseComponent

object InAppPurchaseLibInitializer {
    lateinit var inAppPurchaseComponent: InAppPurchaseComponent
        private set

    fun init(context: Context) {
        inAppPurchaseComponent = InAppPurchaseComponent(context.applicationContext)
        // the api object outlives an application (tests start one per test): it takes this one's parts
        inAppPurchaseComponent.inject(InAppPurchaseApi)
    }
}
