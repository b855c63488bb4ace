/*
 * Implements TrackingModuleAdapter by turning app, account, device and consent objects into the
 * tracking module's data classes. The default, by-id and last-used account lookups all go through
 * one private mapper. That mapper returns null when the lookup gives no account, and otherwise
 * bundles a MobsiManager profile, a brand, the account flags and the consent-based permissions.
 * App and device info are built fresh on every call from the application, preferences and a new
 * DeviceInfoHelper. The class is open, so subclasses can override these hooks.
 */
package com.meltarix.portal.tracking

import android.content.Context
import com.meltarix.portal.IsInstrumentationTest
import com.meltarix.portal.MailApplication
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.ads.ApplicationHelper
import com.meltarix.portal.android.lib.brand.BrandHelper
import com.meltarix.portal.android.mail.tracking.TrackingModuleAdapter
import com.meltarix.portal.android.mail.tracking.TrackingPermissions
import com.meltarix.portal.android.mail.tracking.data.MobsiProfile
import com.meltarix.portal.android.mail.tracking.data.TrackingAccountInfo
import com.meltarix.portal.android.mail.tracking.data.TrackingAppInfo
import com.meltarix.portal.android.mail.tracking.data.TrackingBrand
import com.meltarix.portal.android.mail.tracking.data.TrackingDeviceInfo
import com.meltarix.portal.consents.ConsentStatusProvider
import com.meltarix.portal.consents.TracoUserConsentStorage
import com.meltarix.portal.helper.DeviceInfoHelper
import com.meltarix.portal.helper.UiPackageInfo
import com.meltarix.portal.helper.VersionCodeProvider
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.manager.MobsiManager
import com.meltarix.portal.push.PlayStoreAvailabilityHelper

open class TrackingModulePlugin(
    private val context: Context,
    private val preferences: Preferences,
    private val versionCodeProvider: VersionCodeProvider,
    private val mailApplication: MailApplication,
    private val indexPixelParameters: IndexPixelParameters,
    private val applicationHelper: ApplicationHelper,
    private val consentStatusProvider: ConsentStatusProvider,
    @IsInstrumentationTest private val isInstrumentationTest: Boolean,
    private val playStoreAvailabilityHelper: PlayStoreAvailabilityHelper
) : TrackingModuleAdapter {
    override fun isInstrumentationTest(): Boolean {
        return isInstrumentationTest
    }

    override fun getDefaultTrackingAccountInfo(): TrackingAccountInfo? {
        return trackingAccountInfo(preferences.defaultAccount)
    }

    override fun getTrackingAccountInfo(accountId: Long): TrackingAccountInfo? {
        return trackingAccountInfo(preferences.getAccount(accountId))
    }

    override fun getLastUsedAccountInfo(): TrackingAccountInfo? {
        // The last entered account id is resolved through preferences; if that gives no account,
        // the result is null.
        return trackingAccountInfo(preferences.getAccount(preferences.lastEnteredAccountId))
    }

    /**
     * A new MobsiManager is created for each call, keyed by the account uuid, so the profile
     * reflects whatever that manager reports at call time.
     */
    private fun trackingAccountInfo(account: Account?): TrackingAccountInfo? {
        return account
                ?.let {
                    val uuid = account.uuid
                    val mobsiManager = MobsiManager(uuid)
                    val profile = MobsiProfile(
                            mobsiManager.hashedAccountId,
                            mobsiManager.gender.shortForm,
                            mobsiManager.age,
                            mobsiManager.addressCountryIso,
                            mobsiManager.zipCode,
                            mobsiManager.registeredSince)
                    // The boolean after the test group string is true only when tcString is
                    // neither null nor empty.
                    TrackingAccountInfo(
                            account.name,
                            uuid,
                            account.isUsingPush,
                            profile,
                            getTrackingBrand(account),
                            account.testgroupString,
                            !account.tcString.isNullOrEmpty(),
                            account.id,
                            getTrackingPermissions(account.uuid))
                }
    }

    // Maps the account's numeric brand code to the tracking brand
    private fun getTrackingBrand(account: Account): TrackingBrand {
        // Codes other than the five listed all map to an "unknown" brand. Only two entries carry a
        // non-null middle value.
        return when (account.brand) {
            5 -> TrackingBrand("gmx",
                    "net",
                    "gmxnet")
            6 -> TrackingBrand("gmx",
                    "int",
                    "gmxint")
            3 -> TrackingBrand("1und1",
                    null,
                    "1und1")
            1 -> TrackingBrand("webde",
                    null,
                    "webde")
            2 -> TrackingBrand("mailcom",
                    null,
                    "mailcom")
            else -> TrackingBrand("unknown",
                    null,
                    "unknown")
        }
    }

    override fun getAppInfo(): TrackingAppInfo {
        val advertisingId = mailApplication.advertisingId
        // Opt-out is read only from the advertising id matching this exact literal; any other id,
        // including null, counts as not opted out.
        val isTrackingOptOut = advertisingId == "USER_OPTED_OUT"
        // Accounts are counted across all stored accounts, not just the current one.
        val hasAccounts = preferences.accounts.size != 0
        val brand = BrandHelper.detectBrand(mailApplication)
        val versionCode = versionCodeProvider.provideVersionCode()
        val name = versionNameAndCalculatedVersionCode
        val type = mailApplication.provideIOLSessionType()
        return TrackingAppInfo(hasAccounts, brand, versionCode, name, advertisingId, isTrackingOptOut, type)
    }

    override fun getDeviceInfo(): TrackingDeviceInfo {
        // Width and height come from the helper's saved screen size pair, in its first and second
        // components.
        val deviceInfoHelper = DeviceInfoHelper(context)
        return TrackingDeviceInfo(
                deviceInfoHelper.savedScreenSize.first,
                deviceInfoHelper.savedScreenSize.second,
                deviceInfoHelper.savedScreenDensity)
    }

    override fun constructIndexPixelParametersLabel(accountInfo: TrackingAccountInfo, deviceInfo: TrackingDeviceInfo): String {
        // The label is built from the full account list, not only the account passed in.
        return indexPixelParameters.getIndexPixelParameters(preferences.accounts, accountInfo, deviceInfo)
    }

    override fun enrichTrustedMailTrackingParameters(folderType: Int, accountId: Long, parameters: String): String {
        // The folder label is appended as one more query parameter. For example, "a=1" becomes
        // "a=1&foldername=<label>", and an empty parameters string gives a result that starts with
        // "&".
        return "$parameters&foldername=${MailTrackerHelper.folderTypeToPixelLabel(folderType, accountId)}"
    }

    override fun isGooglePlayServiceMissing(): Boolean {
        return playStoreAvailabilityHelper.isGooglePlayServiceMissing
    }

    /**
     * Produces "versionName-code", where the code is generated by ApplicationHelper from the same
     * version name.
     */
    private val versionNameAndCalculatedVersionCode: String
        get() {
            val uiPackageInfo = UiPackageInfo.fromContext(context)
            val versionCode = applicationHelper.generateVersionCodeString(uiPackageInfo.versionName)
            return uiPackageInfo.versionName + "-" + versionCode
        }

    private fun getTrackingPermissions(accountUuid: String): TrackingPermissions {
        // Each permission is true only when every flag in its group is opted in for this account
        // uuid.
        val brainAllOptedIn = consentStatusProvider.areAllFlagsOptedIn(accountUuid, *TracoUserConsentStorage.brainFlags)
        val isReachAllOptedIn = consentStatusProvider.areAllFlagsOptedIn(accountUuid, *mailApplication.reachTrackingPermissionFlags)
        val isTropAllOptedIn = consentStatusProvider.areAllFlagsOptedIn(accountUuid, *TracoUserConsentStorage.tropFlags)
        val isTgpAllOptedIn = consentStatusProvider.areAllFlagsOptedIn(accountUuid, *TracoUserConsentStorage.tgpFlags)
        val isAdvertisementAllOptedIn = consentStatusProvider.areAllFlagsOptedIn(accountUuid, *TracoUserConsentStorage.advertisementFlags)
        // The debug toast switch comes from app-wide preferences, defaults to false, and is the
        // same for every account.
        val debugTrackingToasts = ComponentProvider.getApplicationComponent().preferences.preferences.getBoolean("debug_tracking_toasts", false)
        // The argument order differs from the order of computation, with the debug flag fourth, so
        // it must match the TrackingPermissions constructor position by position.
        return TrackingPermissions(brainAllOptedIn,
                isReachAllOptedIn,
                isTropAllOptedIn,
                debugTrackingToasts,
                isTgpAllOptedIn,
                isAdvertisementAllOptedIn)
    }
}
