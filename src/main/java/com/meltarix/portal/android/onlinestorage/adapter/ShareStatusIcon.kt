/*
 * Sets a share icon for a resource: hidden when the resource is not shared, otherwise visible with
 * either the expired or the shared drawable and a matching description, as the decider judges.
 */
package com.meltarix.portal.android.onlinestorage.adapter

import android.view.View
import android.widget.ImageView
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider

class ShareStatusIcon(private val shareExpirityDecider: ShareExpirityDecider, private val icon: ImageView) {

    fun update(resource: Resource) {
        if (!resource.isShared) {
            // GONE rather than INVISIBLE, so the icon takes no space on unshared rows.
            icon.visibility = View.GONE
            return
        }
        icon.visibility = View.VISIBLE
        val expired = shareExpirityDecider.isExpired(resource)
        icon.setImageResource(if (expired) R.drawable.cloud_ic_share_expired else R.drawable.cloud_ic_shared)
        icon.contentDescription = icon.context.getString(if (expired) R.string.cloud_share_expired else R.string.cloud_shared)
    }
}
