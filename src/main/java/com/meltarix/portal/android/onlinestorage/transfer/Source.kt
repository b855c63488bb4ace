package com.meltarix.portal.android.onlinestorage.transfer

import android.net.Uri

/** Content to upload: picked by the user, or found by the media backup. */
sealed class Source(val uri: Uri) {
    class Manual(uri: Uri) : Source(uri)

    /** A photo or video of the device's media store, with its id there, its date and its file type. */
    class Automatic(uri: Uri, val mediaId: Long, val date: Long, val fileType: Int) : Source(uri)

    companion object {
        @JvmStatic
        fun fromUris(uris: List<Uri>): List<Source> = uris.map { Manual(it) }
    }
}
