package com.meltarix.portal.android.mail.trusteddialog

import com.meltarix.portal.mail.maillist.data.MailListMailItemNew

data class TrustedConfiguration(val isTrusted: Boolean = false, val logoId: String = "", val sealUri: String = "")

class TrustedDialogRepo {
    fun createTrustedConfiguration(item: MailListMailItemNew) =
        if (item.isTrusted) TrustedConfiguration(true, item.trustedLogoId, item.sealUri) else TrustedConfiguration()
}
