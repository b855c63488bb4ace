package com.meltarix.portal.iap

/** The places in the app that offer the in-app purchase. */
enum class EntryPoint(val entryPointId: String) {
    MAIL_NAV_DRAWER("mail_nav_drawer"),
    MAIL_SWIPE_TO_DELETE("mail_swipe_to_delete"),
    MAIL_QUOTA_NOTIFICATION("mail_quota_notification");

    companion object {
        /** The entry point's id for an account; accounts of the brand's international domain have their own. */
        @JvmStatic
        fun getEntryPointForAccount(isBrandCom: Boolean, entryPoint: EntryPoint): String =
            if (isBrandCom) entryPoint.entryPointId + "_com" else entryPoint.entryPointId
    }
}
