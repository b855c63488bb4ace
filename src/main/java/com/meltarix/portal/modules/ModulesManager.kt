package com.meltarix.portal.modules

import android.content.Intent

/** The modules of the host, in tab order. */
class ModulesManager(private val modules: List<ModulesAdapter>) {

    fun getOrderedEnabledModules(): Iterable<ModulesAdapter> = modules

    /** Hands a push message to every module that takes push; true when one did. */
    fun passPushMessageToAllModules(pushMessage: Intent): Boolean {
        val receivers = modules.filter { it.module.isPushSupported }
        receivers.forEach { it.module.push.handlePushMessage(pushMessage) }
        return receivers.isNotEmpty()
    }
}
