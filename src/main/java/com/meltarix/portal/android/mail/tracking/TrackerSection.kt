package com.meltarix.portal.android.mail.tracking

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection

/** A tracking section of the mail module; the pixel names it by its `toString()` (the enum constant's name). */
interface TrackerSection : HostTrackerSection
