package com.meltarix.portal.android.inapppurchase

import android.content.Context
import com.meltarix.portal.android.inapppurchase.di.InAppPurchaseComponent

object InAppPurchaseLibInitializer {
    lateinit var inAppPurchaseComponent: InAppPurchaseComponent
        private set

    fun init(context: Context) {
        inAppPurchaseComponent = InAppPurchaseComponent(context.applicationContext)
    }
}
