/*
 * Builds a query-style parameter string from the number of accounts, push use, test group and
 * screen metrics.
 */
package com.meltarix.portal.tracking

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.mail.tracking.data.TrackingAccountInfo
import com.meltarix.portal.android.mail.tracking.data.TrackingDeviceInfo

class IndexPixelParameters {
    /**
     * Example: two accounts, push on, null test group and a 1080x1920 screen give
     * "accounts=2&push=1&testgroup=&screen=1080x1920&density=" followed by the density.
     */
    fun getIndexPixelParameters(
        accounts: Array<Account>,
        accountInfo: TrackingAccountInfo,
        deviceInfo: TrackingDeviceInfo
    ): String =
        "accounts=${accounts.size}" +
            "&push=${if (accountInfo.isUsingPush) 1 else 0}" +
            "&testgroup=${accountInfo.testGroup.orEmpty()}" +
            "&screen=${deviceInfo.screenWidth}x${deviceInfo.screenHeight}&density=${deviceInfo.screenDensity}"
}
