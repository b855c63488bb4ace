/*
 * Capture time, device and location of a media item; any of them may be absent.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model

class MediaInfo(val takenMillis: Long?, val device: String?, val latitude: Double?, val longitude: Double?)
