/*
 * Process-wide holder of the host API. initMailModuleComponent must run before
 * getMailHostApiComponent, which otherwise throws IllegalStateException. A later init replaces the
 * component.
 */
package com.meltarix.portal.modules.di

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi

object MailHostApiComponentProvider {

    class MailHostApiComponent(val hostApi: HostApi)

    private var component: MailHostApiComponent? = null

    @JvmStatic
    fun initMailModuleComponent(hostApi: HostApi) {
        component = MailHostApiComponent(hostApi)
    }

    @JvmStatic
    fun getMailHostApiComponent(): MailHostApiComponent =
        checkNotNull(component) { "The mail module was not created by the host" }
}
