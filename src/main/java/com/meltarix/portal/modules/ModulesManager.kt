/*
 * Holds the module adapters in their given order, treating all of them as enabled, and passes push
 * messages to the modules that support push.
 */
package com.meltarix.portal.modules

import android.content.Intent

class ModulesManager(private val modules: List<ModulesAdapter>) {

    fun getOrderedEnabledModules(): Iterable<ModulesAdapter> = modules

    fun passPushMessageToAllModules(pushMessage: Intent): Boolean {
        val receivers = modules.filter { it.module.isPushSupported }
        receivers.forEach { it.module.push.handlePushMessage(pushMessage) }
        // This is false when no module supports push.
        return receivers.isNotEmpty()
    }
}
