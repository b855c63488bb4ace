package com.meltarix.portal.android.onlinestorage.tracking

/** The tracking label of an upselling campaign. */
class UpsellingLabelBuilder {
    fun build(campaign: String): String = "campaign=$campaign"
}
