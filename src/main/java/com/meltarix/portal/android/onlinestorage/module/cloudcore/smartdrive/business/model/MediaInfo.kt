package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model

/** What the server knows of a photo: when it was taken, with which device and where. */
class MediaInfo(val takenMillis: Long?, val device: String?, val latitude: Double?, val longitude: Double?)
