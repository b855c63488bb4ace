package com.meltarix.portal.cocosconfig.iap

import com.meltarix.portal.android.cocos.CocosConfiguration

/** Names the remote-configuration document of the in-app purchase catalogue, for the host's purchase library. */
class IAPConfigurationProvider {
    fun getCocosConfiguration() = CocosConfiguration(CONFIGURATION_NAME)

    companion object {
        const val CONFIGURATION_NAME = "iap"
    }
}
