/*
 * Prepares a CocosContextBuilder filled with device, locale, build, install and bucket data, plus
 * one Account entry for each item in the accounts array. Subclasses supply getCocosAccount, which
 * turns their own account type T into an Account. Each read of preFilledBuilder returns a new
 * builder, so callers can add more fields before building. Install times and brand detection
 * depend on packageInfo. When packageInfo is null those elapsed times are not set and the brand
 * stays UNKNOWN.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos

import android.content.pm.PackageInfo
import android.os.Build

import com.meltarix.portal.android.cocos.model.context.Account
import com.meltarix.portal.android.cocos.model.context.CocosContextBuilder
import com.meltarix.portal.android.cocos.model.context.types.AppBrand
import com.meltarix.portal.android.lib.brand.BrandHelper
import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences
import com.meltarix.portal.android.onlinestorage.modules.HostBuildConfig
import com.meltarix.portal.mail.BuildConfig
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.PackageInformation

import java.util.Locale
import java.util.MissingResourceException

abstract class GenericCocosContextProvider<T>(
    private val deviceClass: String,
    private val accounts: Array<T>,
    private val packageInfo: PackageInfo?,
    private val packageInformation: PackageInformation,
    private val appSettingsPreferences: AppSettingsPreferences
) {

    val preFilledBuilder: CocosContextBuilder
        get() {
            val builder = CocosContextBuilder()
            // Joins language and country with an underscore, for example a German language with a
            // DE country gives "de_DE".
            val language = "${Locale.getDefault().language}_${Locale.getDefault().country}"
            builder.setAppName("file")
            builder.setDebug(HostBuildConfig.isDebug)
            builder.setDeviceType(deviceClass)
            // UNKNOWN is a default that the brand detected from the package name replaces, only
            // when packageInfo is present.
            builder.setAppBrand(AppBrand.UNKNOWN)
            builder.setLanguage(language)
            builder.setCountry(iSO3166Alpha3CountryCode)
            builder.setManufacturer(Build.MANUFACTURER)
            builder.setModel(Build.MODEL)
            builder.setOsVersion(Build.VERSION.SDK_INT)
            builder.setVersionName(BuildConfig.ONLINESTORAGE_VERSION)
            builder.setVersionCode(packageInformation.versionCode)
            builder.putGeneralProperty("bucket", appSettingsPreferences.cocosBucket)
            if (packageInfo != null) {
                // Elapsed milliseconds since install, for example a firstInstallTime 5000 ms
                // before now gives 5000.
                builder.setElapsedTimeSinceInstall(System.currentTimeMillis() - packageInfo.firstInstallTime)
                builder.setElapsedTimeSinceUpdate(System.currentTimeMillis() - packageInfo.lastUpdateTime)
                builder.setAppBrand(getAppBrand(BrandHelper.detectBrand(packageInfo.packageName)))
            }

            // Adds accounts in array order; an empty array adds none.
            for (account: T in accounts) {
                builder.addAccount(getCocosAccount(account))
            }
            return builder
        }

    protected abstract fun getCocosAccount(account: T): Account

    /**
     * Maps the four brand codes handled here to their AppBrand constants; any other code becomes
     * UNKNOWN.
     */
    private fun getAppBrand(brand: Int): AppBrand =
        when (brand) {
            0 -> AppBrand.GMX
            1 -> AppBrand.WEBDE
            2 -> AppBrand.MAILCOM
            3 -> AppBrand.EUE
            else -> AppBrand.UNKNOWN
        }

    /**
     * Falls back to an empty string when the locale has no three-letter country code, so a missing
     * resource does not stop the builder.
     */
    private val iSO3166Alpha3CountryCode: String
        get() =
            try {
                Locale.getDefault().isO3Country
            } catch (missingResourceException: MissingResourceException) {
                ""
            }
}
