package com.meltarix.portal.android.mail.tracking.helper

/** The app's clock ([com.meltarix.portal.util.TimeProvider]). */
typealias TimeProvider = com.meltarix.portal.util.TimeProvider
