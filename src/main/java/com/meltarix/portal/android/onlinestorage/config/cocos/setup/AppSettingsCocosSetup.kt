/*
 * Supplies the remote-configuration library with what the app-settings request needs. The base URL
 * comes from RemoteEndpoints. A context builder is pre-filled by the generic provider from the
 * device class string, the accounts, the package information and the app settings preferences.
 * Each account becomes one entry.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos.setup

import android.content.Context
import com.meltarix.portal.android.cocos.CocosSetup
import com.meltarix.portal.android.cocos.model.context.Account
import com.meltarix.portal.android.cocos.model.context.CocosContextBuilder
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount
import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences
import com.meltarix.portal.android.onlinestorage.config.cocos.GenericCocosContextProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.PackageInformation
import com.meltarix.portal.cocosconfig.RemoteEndpoints

/** The app-settings request: sent to the remote-configuration server of the settings, with the module's context and its accounts. */
class AppSettingsCocosSetup(
    private val context: Context,
    accounts: Array<OnlineStorageAccount>,
    packageInformation: PackageInformation,
    appSettingsPreferences: AppSettingsPreferences,
) : GenericCocosContextProvider<OnlineStorageAccount>(
    context.getString(R.string.cloud_device_class),
    accounts,
    packageInformation.packageInfo,
    packageInformation,
    appSettingsPreferences,
), CocosSetup {

    override fun getCocosBaseUrl(): String? = RemoteEndpoints.getConfigurationUrl(context)

    override fun getCocosContext(): CocosContextBuilder = preFilledBuilder

    /**
     * An account is identified to the server only by its account id, converted to a string.
     */
    override fun getCocosAccount(account: OnlineStorageAccount) = Account(account.accountId.toString())
}
