package com.meltarix.portal

import android.app.Application
import androidx.work.Configuration
import com.meltarix.portal.android.mail.login.LoginModule
import com.meltarix.portal.consents.TracoFlag
import com.meltarix.portal.android.inapppurchase.InAppPurchaseLibInitializer
import com.meltarix.portal.android.onlinestorage.injection.ModuleApplicationComponent
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.injection.DefaultApplicationComponent
import com.meltarix.portal.modules.MailHostApi
import com.meltarix.portal.modules.ModulesManager
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider as OnlineStorageComponentProvider

/** The application: creates the object graph that the screens and modules get their objects from. */
open class MailApplication : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        ComponentProvider.setApplicationComponent(DefaultApplicationComponent(this))
        // mail server
        LoginModule.init { ComponentProvider.getApplicationComponent().mailLoginAdapter }
        // configuration and tracking
        ComponentProvider.getApplicationComponent().configUpdater.startUpdate()
        // online storage
        InAppPurchaseLibInitializer.init(this)
        OnlineStorageComponentProvider.setApplicationComponent(
            ModuleApplicationComponent(
                this,
                { section, label -> ComponentProvider.getApplicationComponent().tracker.callAccountIndependentTracker(section, label) },
                { (ComponentProvider.getApplicationComponent().hostApi as MailHostApi).hostAccounts },
            ),
        )
        // host: each module gets the host's API once, at start
        val hostApi = ComponentProvider.getApplicationComponent().hostApi
        modulesManager.getOrderedEnabledModules().forEach { it.module.onCreate(this, hostApi, true) }
    }

    // mail server
    /** WorkManager starts on first use with this (the poll and refresh workers). */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    /** The modules that the host carries. */
    val modulesManager: ModulesManager
        get() = ComponentProvider.getApplicationComponent().modulesManager

    // configuration and tracking
    /** The advertising id for tracking; "USER_OPTED_OUT" when the user opted out. No ad-id service runs here. */
    var advertisingId: String? = null

    /** The audience-measurement session type sent with the tracking app info. */
    fun provideIOLSessionType(): String = "app"

    /** The consent flags that reach tracking needs. */
    val reachTrackingPermissionFlags: Array<TracoFlag>
        get() = arrayOf(TracoFlag.REACH)
}
