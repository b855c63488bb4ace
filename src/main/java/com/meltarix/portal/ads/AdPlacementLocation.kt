/*
 * The three mail-list ad positions; their lower-cased names become ad unit ids.
 */
package com.meltarix.portal.ads

enum class AdPlacementLocation {
    MAILLIST_UNIFIED,
    MAILLIST_INBOX_FOLDER,
    MAILLIST_OTHER_FOLDER,
}
