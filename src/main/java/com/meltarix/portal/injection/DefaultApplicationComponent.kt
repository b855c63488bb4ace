package com.meltarix.portal.injection

import android.app.Application
import com.meltarix.portal.MailApplication
import com.meltarix.portal.mail.R
import com.meltarix.portal.modules.ModuleType
import com.meltarix.portal.modules.ModulesAdapter
import com.meltarix.portal.modules.ModulesManager
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider as OnlineStorageComponentProvider

/**
 * The hand-written implementation of [ApplicationComponent]. Each object that the code shares is
 * made once, on first use (the private `...Instance` values); the committed Dagger factories and members injectors are called where
 * they exist.
 */
class DefaultApplicationComponent(private val mailApplication: MailApplication) : ApplicationComponent {

    // host
    private val modulesManagerInstance by lazy {
        ModulesManager(
            listOf(
                // online storage
                ModulesAdapter(
                    OnlineStorageComponentProvider.getApplicationComponent().fileModule,
                    ModuleType.CLOUD,
                    R.string.cloud_tab_title,
                    R.drawable.cloud_ic_tab,
                ),
            ),
        )
    }

    override fun getApplication(): Application = mailApplication

    override fun getMailApplication(): MailApplication = mailApplication

    override fun getModulesManager(): ModulesManager = modulesManagerInstance
}
