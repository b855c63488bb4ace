package com.meltarix.portal.android.inapppurchase

import android.content.Context
import com.meltarix.portal.android.inapppurchase.di.InAppPurchaseComponent

/** Sets up the in-app purchase library; the app calls [init] at start, before InAppPurchaseApi is used. */
object InAppPurchaseLibInitializer {
    lateinit var inAppPurchaseComponent: InAppPurchaseComponent
        private set

    fun init(context: Context) {
        inAppPurchaseComponent = InAppPurchaseComponent(context.applicationContext)
    }
}
