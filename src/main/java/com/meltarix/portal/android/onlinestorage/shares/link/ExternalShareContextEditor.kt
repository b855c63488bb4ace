/*
 * Remembers which external share each browsed resource belongs to and the PIN entered for each
 * share, so a resource id can be resolved to its share with the PIN. Every method is synchronized
 * on the instance, so the two maps change and are read together.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

class ExternalShareContextEditor {
    private val pins = HashMap<ExternalShareContext, String?>()
    /**
     * A later addition for the same resource id overwrites the earlier share.
     */
    private val resourceShares = HashMap<String, ExternalShareContext>()

    @Synchronized
    fun addExternalShare(context: ExternalShareContext, pin: String? = null) {
        // A known PIN is never cleared by null. Adding (c, "1234") and then (c, null) keeps
        // "1234", while a first add with null records the share with no PIN.
        if (pin != null || !pins.containsKey(context)) pins[context] = pin
    }

    @Synchronized
    fun addExternalResources(resources: List<Resource>, context: ExternalShareContext) =
        resources.forEach { resourceShares[it.resourceId] = context }

    /**
     * Null when the resource was never added. The PIN is null when the share was added without
     * one.
     */
    @Synchronized
    fun getExternalShare(resourceId: String): ExternalShareContextWithPin? =
        resourceShares[resourceId]?.let { ExternalShareContextWithPin(it, pins[it]) }
}
