package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.phototimeline

/** The kind of media that the timeline shows. */
enum class SearchMediaType {
    PHOTOS,
    VIDEOS,
}
