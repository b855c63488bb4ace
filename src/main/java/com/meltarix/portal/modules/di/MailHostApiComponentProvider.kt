package com.meltarix.portal.modules.di

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi

/** Keeps the host's API that the mail module got in onCreate, for the mail code that needs the host. */
object MailHostApiComponentProvider {
    private var component: MailHostApiComponent? = null

    @JvmStatic
    fun initMailModuleComponent(hostApi: HostApi) {
        component = MailHostApiComponent(hostApi)
    }

    @JvmStatic
    fun getMailHostApiComponent(): MailHostApiComponent =
        checkNotNull(component) { "The mail module was not created by the host yet" }

    class MailHostApiComponent(val hostApi: HostApi)
}
