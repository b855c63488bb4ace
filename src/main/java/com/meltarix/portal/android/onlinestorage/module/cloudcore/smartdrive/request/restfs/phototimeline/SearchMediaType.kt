/*
 * The media kinds that a timeline search can be limited to.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.phototimeline

enum class SearchMediaType {
    PHOTOS,
    VIDEOS,
}
