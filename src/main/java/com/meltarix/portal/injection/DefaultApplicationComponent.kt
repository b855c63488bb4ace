package com.meltarix.portal.injection

import android.app.Application
import com.meltarix.portal.MailApplication
import com.meltarix.portal.modules.ModulesManager

/**
 * The hand-written implementation of [ApplicationComponent]. Each object that the code shares is
 * made once, on first use (the private `...Instance` values); the committed Dagger factories and members injectors are called where
 * they exist.
 */
class DefaultApplicationComponent(private val mailApplication: MailApplication) : ApplicationComponent {

    // host
    private val modulesManagerInstance by lazy { ModulesManager(emptyList()) }

    override fun getApplication(): Application = mailApplication

    override fun getMailApplication(): MailApplication = mailApplication

    override fun getModulesManager(): ModulesManager = modulesManagerInstance
}
