/*
 * Fetches the remote mail configuration and hands it to ConfigHandler. startUpdate runs the fetch
 * on a new named thread, and only when RemoteEndpoints already holds a configuration URL.
 * updateConfiguration can also be called directly, and it builds a fresh request executor on each
 * call.
 */
package com.meltarix.portal.cocosconfig

import android.content.Context
import com.meltarix.portal.android.cocos.CocosCallback
import com.meltarix.portal.android.cocos.CocosConfiguration
import com.meltarix.portal.android.cocos.CocosException
import com.meltarix.portal.android.cocos.CocosSetup
import com.meltarix.portal.android.cocos.DefaultCocosRequestExecutor
import com.meltarix.portal.android.cocos.TypeConstructor
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.manager.ConfigHandler
import okhttp3.OkHttpClient
import timber.log.Timber
import kotlin.concurrent.thread

class ConfigUpdater(
    private val context: Context,
    private val configHandler: ConfigHandler,
    private val okHttpClient: OkHttpClient
) {

    fun startUpdate() {
        if (RemoteEndpoints.getConfigurationUrl(context) != null) {
            thread(name = "configuration-update") { updateConfiguration() }
        }
    }

    fun updateConfiguration(): Boolean {
        var updated = false
        DefaultCocosRequestExecutor(
            CocosSetup { RemoteEndpoints.getConfigurationUrl(context) },
            TypeConstructor.constructType(ConfigDocument::class.java),
            false,
            CocosConfiguration(CONFIGURATION_NAME),
            okHttpClient
        ).executeCocosRequest(object : CocosCallback<ConfigDocument> {
            override fun onSuccess(result: ConfigDocument) {
                configHandler.handleConfiguration(result)
                updated = true
            }

            override fun onError(exception: CocosException) {
                Timber.w(exception, "Configuration update failed")
            }
        })
        // True only when onSuccess ran before executeCocosRequest returned; an error, or a
        // callback that arrives later, leaves it false.
        return updated
    }

    companion object {
        /**
         * The name under which this configuration is requested; IAPConfigurationProvider uses
         * "iap" in the same way.
         */
        const val CONFIGURATION_NAME = "mail"
    }
}
