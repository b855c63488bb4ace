package com.meltarix.portal.core.restmail.sync

/** A mail as a virtual folder (the unified inbox) lists it. */
data class VirtualMailItem(val mailId: Long, val remoteMailUid: String, val folderId: Long)
