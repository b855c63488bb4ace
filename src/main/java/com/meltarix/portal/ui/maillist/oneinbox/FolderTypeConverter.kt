/*
 * Maps a folder type number to a drawable resource for the navigation drawer. It is reached
 * through a companion function, so no instance is needed. Unknown types are rejected with an
 * exception rather than given a fallback icon.
 */
package com.meltarix.portal.ui.maillist.oneinbox

import androidx.annotation.DrawableRes

import com.meltarix.portal.mail.maillist.R

open class FolderTypeConverter {

    companion object {

        // Maps the stored folder type value to its navigation drawer icon
        @DrawableRes
        fun getIconResForFolderType(folderType: Int): Int {
            // Types 7 and 8 share the generic icon, and 13 has no entry; for example, 14 returns
            // the social category icon, while 13, 15 or any negative value throws
            // IllegalArgumentException.
            return when (folderType) {
                0 -> R.drawable.ic_mail_navigationdrawer_folder_inbox
                1 -> R.drawable.ic_mail_navigationdrawer_folder_drafts
                2 -> R.drawable.ic_mail_navigationdrawer_folder_sent
                3 -> R.drawable.ic_mail_navigationdrawer_folder_trash
                4 -> R.drawable.ic_mail_navigationdrawer_folder_outbox
                5 -> R.drawable.ic_mail_navigationdrawer_folder_spam
                6 -> R.drawable.ic_mail_navigationdrawer_folder_unknown
                7 -> R.drawable.ic_mail_navigationdrawer_folder_generic
                8 -> R.drawable.ic_mail_navigationdrawer_folder_generic
                9 -> R.drawable.ic_mail_navigationdrawer_folder_favorite
                10 -> R.drawable.ic_mail_navigationdrawer_category_newsletter
                11 -> R.drawable.ic_mail_navigationdrawer_category_orders
                12 -> R.drawable.ic_mail_navigationdrawer_category_general
                14 -> R.drawable.ic_mail_navigationdrawer_category_social
                else -> throw IllegalArgumentException("Unsupported non virtual folder type: $folderType")
            }
        }
    }
}
