package com.meltarix.portal.android.mail.trusteddialog

import com.meltarix.portal.mail.maillist.data.MailListMailItemNew

/** How a mail from a verified (trusted) sender is marked: its logo and seal. */
data class TrustedConfiguration(val isTrusted: Boolean = false, val logoId: String = "", val sealUri: String = "")

/** Builds the trusted-sender marking of a mail row. */
class TrustedDialogRepo {
    fun createTrustedConfiguration(item: MailListMailItemNew) =
        if (item.isTrusted) TrustedConfiguration(true, item.trustedLogoId, item.sealUri) else TrustedConfiguration()
}
