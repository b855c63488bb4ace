/*
 * Hands out a new CocosConfiguration named "iap" on every getCocosConfiguration call.
 */
package com.meltarix.portal.cocosconfig.iap

import com.meltarix.portal.android.cocos.CocosConfiguration

class IAPConfigurationProvider {
    fun getCocosConfiguration() = CocosConfiguration(CONFIGURATION_NAME)

    companion object {
        const val CONFIGURATION_NAME = "iap"
    }
}
