/*
 * Names the places a purchase flow can start from. When isBrandCom is true the id gets a "_com"
 * suffix, so MAIL_NAV_DRAWER becomes "mail_nav_drawer_com".
 */
package com.meltarix.portal.iap

enum class EntryPoint(val entryPointId: String) {
    MAIL_NAV_DRAWER("mail_nav_drawer"),
    MAIL_SWIPE_TO_DELETE("mail_swipe_to_delete"),
    MAIL_QUOTA_NOTIFICATION("mail_quota_notification");

    companion object {
        @JvmStatic
        fun getEntryPointForAccount(isBrandCom: Boolean, entryPoint: EntryPoint): String =
            if (isBrandCom) entryPoint.entryPointId + "_com" else entryPoint.entryPointId
    }
}
