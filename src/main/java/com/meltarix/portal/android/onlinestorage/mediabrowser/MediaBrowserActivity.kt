package com.meltarix.portal.android.onlinestorage.mediabrowser

import androidx.appcompat.app.AppCompatActivity

/** Shows photos and videos one at a time; MediaLaunchSource says from which list they were opened. */
class MediaBrowserActivity : AppCompatActivity() {
    enum class MediaLaunchSource {
        RESOURCES,
    }
}
