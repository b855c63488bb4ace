/*
 * Declares the services the mail list calls outside its own package: account, folder and mail
 * operations, tracking, ads and interstitials, PGP, upsell, onboarding and navigation state, and
 * lazy handles to databases and repositories. Mail list classes hold one implementation and call
 * through it, so the behaviour lives in that implementation. ProgrammaticInboxAdLoaderWrapper
 * consults the two ad feature flags and reports ad clicks through track, while TrackInboxAdRead
 * calls markInboxAdAsRead and then trackCustomUrl. Members marked suspend must be called from a
 * coroutine or another suspend function.
 */
package com.meltarix.portal.mail.maillist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.android.pcl.persistance.PCLProvider
import com.meltarix.android.pcl.ui.PCLActionExecutor
import com.meltarix.portal.ads.AdConfiguration
import com.meltarix.portal.ads.AdPlacement
import com.meltarix.portal.ads.AdPlacementLocation
import com.meltarix.portal.ads.AdTargeting
import com.meltarix.portal.ads.interstitial.DoubleClickInterstitialCallback
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.util.Optional
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.android.mail.tracking.TrackerType
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo
import com.meltarix.portal.mail.maillist.data.MailListContentItemNew
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItemNew
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.ui.MailListMenuActionHandler
import com.meltarix.portal.mail.maillist.view.Folder
import com.meltarix.portal.mail.maillist.view.ads.Swipe2UpsellInterface
import com.meltarix.portal.repository.InboxAdsRepository
import com.meltarix.portal.ui.maillist.oneinbox.MailListFolderItem
import com.meltarix.portal.ui.maillist.view.MailSelectorInterface
import dagger.Lazy

interface MailListModuleAdapter {
    fun onOneInboxOnBoardingCompleted(activity: FragmentActivity)

    fun setOneInboxOnBoardingDialogShown(accountId: Long, isShown: Boolean)

    fun isOneInboxOnBoardingDialogShown(accountId: Long): Boolean

    fun setOneInboxOffBoardingDialogShown(accountId: Long, isShown: Boolean)

    fun isOneInboxOffBoardingDialogShown(accountId: Long): Boolean

    fun isOneInboxPacsConfigured(accountId: Long): Boolean

    fun isOneInboxFeatureActivatedForAccount(accountId: Long): Boolean

    fun isOneInboxEnabledAndActiveForAccount(accountId: Long): Boolean

    fun moveMessages(selectedMessageIds: Set<Long>, targetFolderId: Long)

    /**
     * Ids arrive as a Set, so duplicates are collapsed before the call reaches the implementation.
     */
    suspend fun deleteMails(folderType: Int, mailIds: Set<Long>, accountId: Long)

    fun removeBubbleTipContainerBackground(activity: FragmentActivity)

    /**
     * The message comes back wrapped in the library's Optional type rather than as a nullable
     * value.
     */
    fun loadMailListPclFromLocalDatabase(accountId: Long): Optional<PCLMessage>

    /**
     * Nullable, so callers need a path for when no executor is available.
     */
    fun getMailPclActionExecutor(): PCLActionExecutor?

    fun submitHandledCrash(e: Exception, reason: String)

    fun getPclProvider(): PCLProvider

    /**
     * Unlike deleteMails, ids here are Lists, so order and duplicates are kept as the caller
     * passes them.
     */
    suspend fun undoDeletion(folderType: Int, folderId: Long, listedIds: List<Long>, notSwipedIds: List<Long>)

    fun emptyFolder(accountId: Long, folderType: Int)

    suspend fun refreshFolder(accountId: Long, currentFolder: Folder): Boolean

    suspend fun loadMoreMails(accountUuidNotFinal: Long, currentFolder: Folder)

    fun trackMailListSmartCategory(mailList: TrackerSection, accountId: Long, oneInboxFolderType: Int, mailsCount: Int)

    fun getTrackingLabelsForSwipeToDeleteEntryPoint(isGmxCom: Boolean): String

    /**
     * Callers that pass only the folder type send accountId -333, so an implementation receives
     * that value instead of a real account id.
     */
    fun getListOfSupportedActions(oneInboxFolderType: Int, accountId: Long = -333): List<String>

    /**
     * dagger.Lazy defers building the database until the first get() and returns that same
     * instance on later calls, so fetching the handle costs nothing up front.
     */
    fun provideInboxAdDatabase(): Lazy<InboxAdRoomDatabase>

    fun provideInboxAdsRepository(): Lazy<InboxAdsRepository>

    fun provideMailDatabase(): Lazy<MailDatabase>

    fun provideTracker(): Tracker

    fun track(accountId: Long, trackerSection: TrackerSection, trackingLabels: String, mediaCode: String)

    fun refreshInboxAds(accountUUID: String)

    @Throws(InterruptedException::class)
    fun isEntryPointAvailableBlocking(entryIsGmxCom: Boolean): Boolean

    fun enableListInsertionTimeout(accountId: Long)

    fun callPacsRequestWorkerEnqueuer(applicationContext: Context, accountId: Long, scheduleDateAsRequest: Boolean)

    fun getAccountEmail(accountId: Long): String

    fun prepareMenu(mailSelectorInterface: MailSelectorInterface, accountId: Long, folderId: Long, menu: Menu)

    fun onActionItemClicked(
        menuActionHandler: MailListMenuActionHandler,
        mailSelectorInterface: MailSelectorInterface,
        accountId: Long,
        currentFolder: Folder,
        currentOneInbox: Int,
        menuItem: MenuItem
    ): Boolean

    fun getAttachmentGalleryIntent(attachmentId: Long, messageId: Long, accountId: Long): Intent

    fun showActivatePGPOnMobileDialogFragment(
        accountId: Long,
        mailId: Long,
        folder: Folder,
        context: Context,
        fm: FragmentManager
    )

    fun showBubbleTip(accountId: Long, activity: FragmentActivity)

    fun getFolderManagementActivityIntent(activity: Activity, accountId: Long, folder: Folder): Intent

    fun startSearchActivity(context: Context, accountId: Long)

    fun getObfuscatedUserIdForIAP(userAccountId: Long): String

    fun getCriteoPublisherId(): String

    fun startMailCompose(activity: Activity, accountId: Long)

    fun isAccountNewsletterPermission(accountId: Long): Boolean

    fun isAccountSocialMediaPermission(accountId: Long): Boolean

    fun isAccountShoppingPermission(accountId: Long): Boolean

    fun toggleStar(accountId: Long, messageId: Long, value: Boolean)

    /**
     * Both hostActivityApi and folder are nullable, so an implementation must handle a call with
     * either one missing.
     */
    fun onFolderSelected(hostActivityApi: HostActivityApi?, accountId: Long, folder: Folder?, oneInboxType: Int)

    fun getAccountUuid(accountId: Long): String

    suspend fun getFolderType(id: Long): Int

    fun isSmartFolderApiEnabled(): Boolean

    fun updateLastVisitDateOfFolder(selectedAccountId: Long, folder: Folder)

    fun directlyDeleteNotUndoableSwipes(): Boolean

    fun setDirectlyDeleteNotUndoableSwipes(newValue: Boolean)

    fun getAdPlacement(adPlacementLocation: AdPlacementLocation): AdPlacement

    /**
     * Nullable result: callers must handle a placement for which no configuration is returned.
     */
    fun createAdConfiguration(activity: FragmentActivity, adPlacement: AdPlacement, accountId: Long): AdConfiguration?

    fun isCategoryNavigationExpanded(accountId: Long): Boolean

    fun setCategoryNavigationExpanded(accountId: Long, expanded: Boolean)

    /**
     * Same dagger.Lazy contract as provideMailDatabase: the repo is created on the first get() and
     * reused afterwards.
     */
    fun provideDraftRepo(): dagger.Lazy<DraftRepo>

    fun provideOutboxRepo(): dagger.Lazy<OutboxRepo>

    fun provideTrustedDialogRepo(): dagger.Lazy<TrustedDialogRepo>

    fun isGMXCom(accountId: Long): Boolean

    fun handleAdClick(
        ad: MailListInboxAdItemNew,
        currentFolderType: Int,
        activity: FragmentActivity,
        mainScreenSnackBarContainer: View?
    )

    fun onMailListItemClick(
        item: MailListContentItemNew,
        folderType: Int,
        activity: Activity,
        mainScreenSnackBarContainer: View?
    )

    fun isConnectedToInternet(): Boolean

    /**
     * ProgrammaticInboxAdLoaderWrapper reads this only in its initializer to decide whether to
     * register googleInboxAdLoaderNew, so a later change does not affect an existing wrapper.
     */
    fun isGoogleInboxAdFeatureEnabled(): Boolean

    fun isCurrentFragmentMailMainFragment(currentFragment: Fragment?): Boolean

    /**
     * ProgrammaticInboxAdLoaderWrapper reads this in its initializer and again on each
     * createAdItem call, where a false result yields no item for a stored ad that
     * MessageType.isCriteoAd matches.
     */
    fun isCriteoAdFeatureEnabled(): Boolean

    fun isInterstitialAllowed(accountId: Long): Boolean

    /**
     * Interstitial ads (aka double click full screen interstitials) do not relate to playstore ads, so the shouldAuthorize
     * wont cover it and its needs to be checked additionally to make sure the user has not purchased the ad-free feature.
     */
    fun isInterstitialEnabledAndNotAdFree(): Boolean

    /**
     * Returns a nullable Boolean, so callers must handle null besides true and false.
     */
    fun displayInterstitial(
        callback: DoubleClickInterstitialCallback,
        accountId: Long,
        placement: AdPlacementLocation
    ): Boolean?

    fun incrementInterstitialShownCount()

    fun setInterstitialShownTimestamp(timestamp: Long)

    fun isPGPPossible(accountId: Long): Boolean

    fun isPGPEnabled(accountId: Long): Boolean

    fun setAdvertisementStatusHideAds(accountId: Long)

    fun getPersonalizedAdsBundle(): Bundle

    fun isIAPUpsellFeatureActivatedForAccount(accountId: Long): Boolean

    fun isSwipe2UpsellFeatureActivatedForAccount(accountId: Long): Boolean

    fun getSwipe2UpsellConfigBlock(): Swipe2UpsellInterface

    fun showSpotlight(activity: FragmentActivity)

    fun shouldStartInAppFlow(): Boolean

    fun selectCorrectFolderInDrawer(activity: Fragment, accountId: Long, isOneInboxActive: Boolean)

    /**
     * All three string inputs and the result are nullable, so callers may pass missing values and
     * must handle a null targeting.
     */
    fun getAdTargeting(carrierNameInput: String?, jifInput: String?, gbInput: String?, accountId: Long): AdTargeting?

    fun setComingFrom(fragmentHostActivity: HostActivityApi, isComingFromDeepLink: Boolean)

    fun getSmartInboxMailListFolders(selectedAccountId: Long): List<MailListFolderItem>

    /**
     * TrackInboxAdRead calls this only after it has saved isRead on the stored ad row, so the
     * database already holds the read flag when this runs.
     */
    fun markInboxAdAsRead(nmaUid: String)

    fun trackMailAction(
        trackerSection: TrackerSection,
        oneInboxFolderActionType: Int,
        selectedIds: Set<Long>,
        accountId: Long
    )

    fun getDefaultFolder(accountId: Long): Folder

    fun onOneInboxChange(currentAccountId: Long, isOneInbox: Boolean)

    /**
     * ProgrammaticInboxAdLoaderWrapper calls this with TrackerType.CLICK, passing the MailListItem
     * it stored under the clicked ad's uuid.
     */
    fun track(mailListItem: MailListItem, trackerType: TrackerType)

    /**
     * Accepts null; TrackInboxAdRead passes the stored row's clickTrackingUrl unchecked.
     */
    fun trackCustomUrl(clickTrackingUrl: String?)

    fun getAccountUUID(accountId: Long): String

    /**
     * Nullable, so callers must handle a uuid that yields no account id.
     */
    fun getAccountId(accountUuid: String): Long?
}
