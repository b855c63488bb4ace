package com.meltarix.portal.android.onlinestorage.utils

/** Why a file is opened. */
enum class FileMode {
    /** To be shown by an app that can view it. */
    MODE_OPEN,

    /** Picked in get-content mode, to be handed to the app that asked for a file. */
    MODE_TARGET_FILE,

    /** To be sent to another app. */
    MODE_SHARE,
}
