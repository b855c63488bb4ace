/*
 * Maps a folder type code and an account to the label used in tracking pixels.
 */
package com.meltarix.portal.tracking

object MailTrackerHelper {
    private const val ALL_ACCOUNTS_ID = -100L

    @JvmStatic
    fun folderTypeToPixelLabel(folderType: Int, accountId: Long): String =
        if (accountId == ALL_ACCOUNTS_ID) {
            "unifiedinbox"
        } else {
            // Codes without a branch, such as 6 or 13, fall through to "unknown".
            when (folderType) {
                -1 -> "unifiedinbox"
                0 -> "inbox"
                1 -> "drafts"
                2 -> "sent"
                3 -> "trash"
                4 -> "outbox"
                5 -> "spam"
                7 -> "userfolder"
                8 -> "archive"
                9 -> "favorites"
                10 -> "newsletter"
                11 -> "tnt"
                12 -> "general"
                14 -> "socialmedia"
                else -> "unknown"
            }
        }
}
