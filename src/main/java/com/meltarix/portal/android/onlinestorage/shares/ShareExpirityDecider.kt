/*
 * A resource counts as expired only when its share expiration is set and lies strictly before now;
 * no expiration means never expired.
 */
package com.meltarix.portal.android.onlinestorage.shares

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

class ShareExpirityDecider(private val now: () -> Long = System::currentTimeMillis) {
    fun isExpired(resource: Resource): Boolean = resource.shareExpirationMillis?.let { it < now() } ?: false
}
