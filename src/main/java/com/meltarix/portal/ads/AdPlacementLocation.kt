package com.meltarix.portal.ads

/** Where in the mail list an ad is placed: the unified inbox, an inbox or any other folder. */
enum class AdPlacementLocation {
    MAILLIST_UNIFIED,
    MAILLIST_INBOX_FOLDER,
    MAILLIST_OTHER_FOLDER,
}
