/*
 * Turns a campaign into a label, e.g. drawer_banner becomes campaign=drawer_banner.
 */
package com.meltarix.portal.android.onlinestorage.tracking

class UpsellingLabelBuilder {
    fun build(campaign: String): String = "campaign=$campaign"
}
