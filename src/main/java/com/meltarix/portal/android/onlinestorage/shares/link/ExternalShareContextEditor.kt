package com.meltarix.portal.android.onlinestorage.shares.link

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/**
 * Remembers the share links that were opened, with their PIN, and which link each of their listed
 * resources came through, so that opening such a resource later reaches it through its link.
 */
class ExternalShareContextEditor {
    private val pins = HashMap<ExternalShareContext, String?>()
    private val resourceShares = HashMap<String, ExternalShareContext>()

    @Synchronized
    fun addExternalShare(context: ExternalShareContext, pin: String? = null) {
        if (pin != null || !pins.containsKey(context)) pins[context] = pin
    }

    @Synchronized
    fun addExternalResources(resources: List<Resource>, context: ExternalShareContext) =
        resources.forEach { resourceShares[it.resourceId] = context }

    /** The link, with its PIN, through which [resourceId] was listed; null for a resource of the account. */
    @Synchronized
    fun getExternalShare(resourceId: String): ExternalShareContextWithPin? =
        resourceShares[resourceId]?.let { ExternalShareContextWithPin(it, pins[it]) }
}
