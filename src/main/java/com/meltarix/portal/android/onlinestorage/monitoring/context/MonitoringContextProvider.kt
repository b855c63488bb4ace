/*
 * Builds a MonitoringContextBuilder prefilled with device, build, locale, installation and
 * timestamp fields, plus a caller-supplied data payload. The brand starts as UNKNOWN. It is
 * replaced only when package info is present, by mapping the id from BrandHelper.detectBrand
 * through getAppBrand. The builder is returned unbuilt, so callers such as the usage monitor call
 * build() themselves.
 */
package com.meltarix.portal.android.onlinestorage.monitoring.context

import android.os.Build
import com.meltarix.portal.android.cocos.model.context.types.AppBrand
import com.meltarix.portal.android.lib.brand.BrandHelper
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.DateFormatUtils
import com.meltarix.portal.android.onlinestorage.modules.HostBuildConfig
import com.meltarix.portal.mail.BuildConfig
import com.meltarix.portal.android.onlinestorage.monitoring.Installation
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.PackageInformation
import java.util.Locale

class MonitoringContextProvider(
    private val packageInformation: PackageInformation,
    private val installation: Installation
) {

    /**
     * Computed on first access and then reused for every context this provider builds.
     */
    private val appName: String by lazy {
        defaultAppName()
    }

    /**
     * deviceClass and data are passed through unchanged, and no field is validated.
     */
    fun getContextBuilder(deviceClass: String, data: Any): MonitoringContextBuilder {
        val builder = MonitoringContextBuilder()
        builder.setDeviceType(deviceClass)
        builder.setOsVersion(Build.VERSION.SDK_INT)
        builder.setManufacturer(Build.MANUFACTURER)
        builder.setModel(Build.MODEL)
        builder.setAppName(appName)
        builder.setVersionName(BuildConfig.ONLINESTORAGE_VERSION)
        builder.setVersionCode(packageInformation.versionCode)
        builder.setLanguage(Locale.getDefault().language)
        // This fallback remains in effect only when packageInfo is null; otherwise it is
        // overwritten below.
        builder.setAppBrand(AppBrand.UNKNOWN)
        builder.setDebug(HostBuildConfig.isDebug())
        builder.setInstallationId(installation.getId())
        // The timestamp is taken when the builder is created, not when the caller later calls
        // build().
        builder.setCreationTime(DateFormatUtils.formatToIsoString(System.currentTimeMillis()))
        builder.setData(data)

        packageInformation.packageInfo?. let {
            val appBrand = getAppBrand(BrandHelper.detectBrand(it.packageName))
            builder.setAppBrand(appBrand)
        }

        return builder
    }

    // brand ids as returned by BrandHelper.detectBrand
    private fun getAppBrand(brand: Int): AppBrand {
        // Ids 0 to 3 map to GMX, WEBDE, MAILCOM and EUE; any other id, such as -1 or 4, gives
        // UNKNOWN.
        return when (brand) {
            0 -> {
                AppBrand.GMX
            }
            1 -> {
                AppBrand.WEBDE
            }
            2 -> {
                AppBrand.MAILCOM
            }
            3 -> {
                AppBrand.EUE
            }
            else -> {
                return AppBrand.UNKNOWN
            }
        }
    }

    private companion object {
        @Deprecated("use appName instead")
        const val APP_NAME_AIO = "allinone"

        @Deprecated("use appName instead")
        const val APP_NAME_FILE = "file"
    }
}
