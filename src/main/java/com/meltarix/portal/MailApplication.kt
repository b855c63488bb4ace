package com.meltarix.portal

import android.app.Application
import com.meltarix.portal.android.inapppurchase.InAppPurchaseLibInitializer
import com.meltarix.portal.android.onlinestorage.injection.ModuleApplicationComponent
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.injection.DefaultApplicationComponent
import com.meltarix.portal.modules.ModulesManager
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider as OnlineStorageComponentProvider

/** The application: creates the object graph that the screens and modules get their objects from. */
open class MailApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        ComponentProvider.setApplicationComponent(DefaultApplicationComponent(this))
        // online storage
        InAppPurchaseLibInitializer.init(this)
        OnlineStorageComponentProvider.setApplicationComponent(ModuleApplicationComponent(this))
    }

    /** The modules that the host carries. */
    val modulesManager: ModulesManager
        get() = ComponentProvider.getApplicationComponent().modulesManager
}
