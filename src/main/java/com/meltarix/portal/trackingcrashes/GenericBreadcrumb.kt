package com.meltarix.portal.trackingcrashes

/** A breadcrumb of the mail app's own work (workers) for the crash reports. */
data class GenericBreadcrumb(val message: String, val category: String)
