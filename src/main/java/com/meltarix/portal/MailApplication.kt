/*
 * Starts the app: onCreate installs the default application component, then sets up mail login,
 * polling, configuration updates, in-app purchases, the online storage component and every enabled
 * module, each reading from that component. The class also supplies WorkManager with a default
 * configuration and exposes a few fixed tracking and debug values.
 */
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

open class MailApplication : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        // This has to run first, because every later step reads the component back from
        // ComponentProvider, and so do the lambdas handed to LoginModule and the online storage
        // component.
        ComponentProvider.setApplicationComponent(DefaultApplicationComponent(this))
        // mail server
        LoginModule.init { ComponentProvider.getApplicationComponent().mailLoginAdapter }
        ComponentProvider.getApplicationComponent().pollController.reschedulePoll()
        // configuration and tracking
        ComponentProvider.getApplicationComponent().configUpdater.startUpdate()
        // online storage
        InAppPurchaseLibInitializer.init(this)
        // Both lambdas look the component up each time they run, not once here; the second casts
        // hostApi to MailHostApi and throws ClassCastException if it is another type.
        OnlineStorageComponentProvider.setApplicationComponent(
            ModuleApplicationComponent(
                this,
                { section, label -> ComponentProvider.getApplicationComponent().tracker.callAccountIndependentTracker(section, label) },
                { (ComponentProvider.getApplicationComponent().hostApi as MailHostApi).hostAccounts },
            ),
        )
        // host: each module gets the host's API once, at start
        val hostApi = ComponentProvider.getApplicationComponent().hostApi
        // Modules get onCreate in the manager's order before their iapConfig values are collected
        // on the next line, where modules without one are dropped.
        modulesManager.getOrderedEnabledModules().forEach { it.module.onCreate(this, hostApi, true) }
        // in-app purchase: the modules' products
        InAppPurchaseLibInitializer.iapConfigs = modulesManager.getOrderedEnabledModules().mapNotNull { it.module.iapConfig }
    }

    // mail server
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    /**
     * This is a getter, so each read goes back to the current application component instead of
     * keeping one.
     */
    val modulesManager: ModulesManager
        get() = ComponentProvider.getApplicationComponent().modulesManager

    // configuration and tracking
    var advertisingId: String? = null

    fun provideIOLSessionType(): String = "app"

    val reachTrackingPermissionFlags: Array<TracoFlag>
        get() = arrayOf(TracoFlag.REACH)

    companion object {
        // JvmStatic lets Java call this on MailApplication directly; it is true only in debug
        // builds.
        @JvmStatic
        fun isScreenshotsEnabled() = com.meltarix.portal.mail.BuildConfig.DEBUG
    }
}
