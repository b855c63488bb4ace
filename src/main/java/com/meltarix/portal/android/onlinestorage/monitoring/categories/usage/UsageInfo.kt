package com.meltarix.portal.android.onlinestorage.monitoring.categories.usage

/** The data of a usage entry: where the module was used. */
data class UsageInfo(val location: UsageMonitoring.Location)
