/*
 * Adapts the mail list module to the host app. It hands the module repositories and databases
 * wrapped in dagger.Lazy, and it turns the module's calls into calls on preferences, feature
 * flags, the command queue, trackers, IAP, PCL and ad components. Most account-based methods look
 * the account up in Preferences by id or uuid, and they return a fixed fallback (false, an empty
 * string or null) when no account is found. Folder refresh and load-more end by clearing a
 * refreshing flag through setRefreshing, which writes either the unified inbox's flag or one
 * folder's row. Before click handling or ad tracking, items from the module's list types are
 * rebuilt as the host's own item classes. UI helpers reach into the HostActivity's current
 * MainFragment or its mail list child fragment, and they act only when the fragment found has the
 * expected type.
 */
package com.meltarix.portal.ui.maillist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.android.pcl.persistance.PCLProvider
import com.meltarix.android.pcl.ui.PCLActionExecutor
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.adapter.RestUiController
import com.meltarix.portal.ads.AdConfiguration
import com.meltarix.portal.ads.AdController
import com.meltarix.portal.ads.AdPlacement
import com.meltarix.portal.ads.AdPlacementLocation
import com.meltarix.portal.ads.AdPlacementProvider
import com.meltarix.portal.ads.AdTargeting
import com.meltarix.portal.ads.inboxad.InboxAdDbInserter
import com.meltarix.portal.ads.inboxad.InboxAdPreferences
import com.meltarix.portal.ads.interstitial.DoubleClickInterstitialCallback
import com.meltarix.portal.ads.interstitial.DoubleClickInterstitialManager
import com.meltarix.portal.ads.interstitial.InterstitialController
import com.meltarix.portal.ads.interstitial.InterstitialFactory
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.util.Optional
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.android.mail.tracking.TrackerType
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo
import com.meltarix.portal.commands.mail.LoadMoreMailsCommand
import com.meltarix.portal.consents.GooglePersonalizedAdsStatusProvider
import com.meltarix.portal.core.restmail.sync.MailSyncer
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.helper.AdvertisementHelper
import com.meltarix.portal.helper.ConnectivityManagerWrapper
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.helper.FolderHelperWrapper
import com.meltarix.portal.helper.refresh.MailRefresherProvider
import com.meltarix.portal.iap.EntryPoint
import com.meltarix.portal.iap.IapWrapper
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.data.MailListContentItemNew
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItemNew
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItemNew
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItemNew
import com.meltarix.portal.mail.maillist.ui.MailListMenuActionHandler
import com.meltarix.portal.mail.maillist.view.Folder
import com.meltarix.portal.mail.maillist.view.MailListFragmentNew
import com.meltarix.portal.mail.maillist.view.ads.Swipe2UpsellInterface
import com.meltarix.portal.mail.maillist.view.oneinbox.BubbleOnBoardingFragmentViewDetails
import com.meltarix.portal.mail.maillist.view.oneinbox.BubbleOnboardingFragment
import com.meltarix.portal.manager.AdvertisementConfigBlock
import com.meltarix.portal.manager.ConfigHandler
import com.meltarix.portal.manager.PayMailManager
import com.meltarix.portal.manager.RatingTypeConfigBlock
import com.meltarix.portal.oneinbox.FolderLastVisitDateUpdater
import com.meltarix.portal.pcl.MailPclMessageProvider
import com.meltarix.portal.pcl.PclLocation
import com.meltarix.portal.repository.InboxAdsRepository
import com.meltarix.portal.service.PersistentCommandEnqueuer
import com.meltarix.portal.tracking.InboxAdTrackerHelper
import com.meltarix.portal.trackingcrashes.CrashManager
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.attachment.preview.AttachmentGalleryActivity
import com.meltarix.portal.ui.dialog.DeleteNotUndoableSwipesPreferences
import com.meltarix.portal.ui.foldermanagement.FolderManagementActivity
import com.meltarix.portal.ui.maillist.data.MailListContentItem
import com.meltarix.portal.ui.maillist.data.MailListGoogleInboxAdItem
import com.meltarix.portal.ui.maillist.data.MailListInboxAdItem
import com.meltarix.portal.ui.maillist.data.MailListMailItem
import com.meltarix.portal.ui.maillist.oneinbox.MailListFolderItem
import com.meltarix.portal.ui.maillist.oneinbox.OneInboxMailListRepo
import com.meltarix.portal.ui.maillist.view.ActionModeMenuActions
import com.meltarix.portal.ui.maillist.view.MailSelectorInterface
import com.meltarix.portal.ui.maillist.view.ads.Swipe2UpsellConfigBlock
import com.meltarix.portal.ui.main.MainFragment
import com.meltarix.portal.ui.pgp.ActivatePGPOnMobileDialogFragment
import com.meltarix.portal.ui.search.SearchMailActivity
import com.meltarix.portal.worker.PacsRequestWorker

import de.web.mobile.android.mail.R

/**
 * The constructor receives every collaborator. Those wrapped in dagger.Lazy are built on their
 * first get() and reused after that; the others are used directly. Several provide methods hand
 * the Lazy wrappers to the module unresolved, so the module decides when those objects are built.
 */
class MailListModuleAdapterImpl(
    private val mailDatabase: dagger.Lazy<MailDatabase>,
    private val inboxAdRoomDatabase: dagger.Lazy<InboxAdRoomDatabase>,
    private val inboxAdsRepository: dagger.Lazy<InboxAdsRepository>,
    private val draftRepo: dagger.Lazy<DraftRepo>,
    private val outboxRepo: dagger.Lazy<OutboxRepo>,
    private val folderRepo: FolderRepository,
    private val trustedDialogRepo: dagger.Lazy<TrustedDialogRepo>,
    private val oneInboxMailListRepo: dagger.Lazy<OneInboxMailListRepo>,
    private val tracker: dagger.Lazy<MailModuleTracker>,
    private val folderHelperWrapper: FolderHelperWrapper,
    private val mailRefresherProvider: dagger.Lazy<MailRefresherProvider>,
    private val preferences: Preferences,
    private val mailSyncer: dagger.Lazy<MailSyncer>,
    private val mailListActionProvider: dagger.Lazy<MailListActionProvider>,
    private val deleteNotUndoableSwipesPreferences: DeleteNotUndoableSwipesPreferences,
    private val mailComposeStarter: MailComposeStarter,
    private val connectivityManagerWrapper: ConnectivityManagerWrapper,
    private val featureManager: FeatureManager,
    private val context: Context,
    private val swipe2UpsellConfigBlock: Swipe2UpsellConfigBlock,
    private val inboxAdPreferences: InboxAdPreferences,
    private val inAppPurchaseApi: dagger.Lazy<IapWrapper>,
    private val crashManager: CrashManager,
    private val inboxAdTrackerHelper: dagger.Lazy<InboxAdTrackerHelper>,
    private val persistentCommandEnqueuer: PersistentCommandEnqueuer,
    private val payMailManager: PayMailManager,
    private val googlePersonalizedAdsStatusProvider: GooglePersonalizedAdsStatusProvider,
    private val inboxAdDbInserter: InboxAdDbInserter,
    private val restUiController: RestUiController,
    private val folderLastVisitDateUpdater: FolderLastVisitDateUpdater,
    private val ratingTypeConfigBlock: dagger.Lazy<RatingTypeConfigBlock>,
    private val mailPclMessageProvider: dagger.Lazy<MailPclMessageProvider>,
    private val actionModeMenuActions: dagger.Lazy<ActionModeMenuActions>,
    private val advertisementConfigBlock: AdvertisementConfigBlock,
    private val adPlacementProvider: AdPlacementProvider,
    private val configHandler: ConfigHandler
) : MailListModuleAdapter {

    // Returns the wrapper itself, without calling get(), so the repository is not built until the
    // module asks for it; the five providers below follow the same pattern.
    override fun provideTrustedDialogRepo(): dagger.Lazy<TrustedDialogRepo> = trustedDialogRepo

    override fun provideMailDatabase(): dagger.Lazy<MailDatabase> = mailDatabase

    override fun provideInboxAdDatabase(): dagger.Lazy<InboxAdRoomDatabase> = inboxAdRoomDatabase

    override fun provideDraftRepo(): dagger.Lazy<DraftRepo> = draftRepo

    override fun provideOutboxRepo(): dagger.Lazy<OutboxRepo> = outboxRepo

    override fun provideInboxAdsRepository(): dagger.Lazy<InboxAdsRepository> = inboxAdsRepository

    // Unlike the repository providers, the tracker is resolved here with get(), so the first call
    // builds it.
    override fun provideTracker(): MailModuleTracker {
        return tracker.get()
    }

    // Maps a folder id to its service type. refreshFolder and loadMoreMails use that number to
    // choose the sync target and to choose which refreshing flag to write.
    override suspend fun getFolderType(folderId: Long): Int {
        return folderHelperWrapper.getFolderServiceType(folderId)
    }

    // Queues a folder-list request, syncs drafts for service type 1, and always syncs the outbox.
    // It then runs the folder's refresher with the refreshing flag set for the whole run. Whenever
    // the refresh completes the caller gets false; if the refresher throws, the flag is still
    // cleared and the exception propagates.
    override suspend fun refreshFolder(accountId: Long, folder: Folder): Boolean {
        if (folder.isVirtual) {
            TODO("smartFolderService")
        }
        // The type is read first because it decides both which folder id is synced and which
        // refreshing flag is toggled.
        val folderServiceType = getFolderType(folder.folderId)
        // The one-inbox categories are made of the inbox's mails, so refreshing one syncs the inbox.
        val folderIdToSync = if (folderServiceType in ONE_INBOX_CATEGORY_TYPES) {
            // Example: a newsletters folder (type 10) of account 7 syncs the id from
            // folderRepo.getFolderId(7, 0); if that lookup gives null, the category folder's own
            // id is synced instead.
            folderRepo.getFolderId(accountId, 0) ?: folder.folderId
        } else {
            folder.folderId
        }
        // the folder list of the account is fetched through the operation queue
        persistentCommandEnqueuer.listFolders(accountId)
        // the drafts follow the server's Drafts folder; the outbox sends its waiting mails on each refresh
        if (folderServiceType == 1) draftRepo.get().sync(accountId)
        // The outbox is synced for every folder type, after the draft step, so each refresh also
        // sends mails that are waiting.
        outboxRepo.get().sync(accountId)
        // The refresher gets the id chosen above, so for a category folder it works on the inbox
        // id while still carrying the category's service type.
        val mailRefresher = mailRefresherProvider.get()
            .getRefresher(accountId, folderIdToSync, folderServiceType, false, true)
        // The stand-in's refresher syncs before it returns: the folder shows as refreshing while it
        // runs (a service type of -1 flags the unified inbox instead of the folder row), and the
        // result is that nothing refreshes any more.
        setRefreshing(folder, folderServiceType, true)
        // The flag is set just before the try, and finally always clears it again, so an exception
        // from refresh() cannot leave the folder shown as refreshing.
        try {
            mailRefresher.refresh()
        } finally {
            setRefreshing(folder, folderServiceType, false)
        }
        // Every refresh that completes reports false to the caller, whatever the refresher did.
        return false
    }

    // Picks the flag by service type alone. A type of -1 writes the unified inbox's refreshing
    // flag and ignores the folder; any other type writes the row of folder.folderId. refreshFolder
    // and loadMoreMails both go through this method, so they clear the same flag that was set.
    private fun setRefreshing(folder: Folder, folderServiceType: Int, refreshing: Boolean) {
        if (folderServiceType == -1) {
            folderRepo.updateUnifiedInboxRefreshing(refreshing)
        } else {
            folderRepo.updateFolderIsRefreshing(folder.folderId, refreshing)
        }
    }

    // Runs LoadMoreMailsCommand with the syncer, the preferences, the folder repository and the
    // folder, then clears the refreshing flag whether the command succeeds or throws; it never
    // sets the flag itself.
    override suspend fun loadMoreMails(accountId: Long, folder: Folder) {
        // Example for the finally step: a folder id of -200 is given service type -1, so the
        // unified inbox's flag is cleared; for folder 42 its own service type is looked up and its
        // own row is cleared.
        try {
            // mailSyncer.get() builds the syncer the first time more mails are loaded.
            LoadMoreMailsCommand(
                mailSyncer.get(),
                accountId,
                preferences,
                folderRepo,
                folder
            ).doCommand()
        } finally {
            // The list set the refreshing flag before asking for the page; the page is in now.
            setRefreshing(folder, if (folder.folderId == -200L) -1 else getFolderType(folder.folderId), false)
        }
    }

    // The provider picks a delete handler by folder type, and that handler deletes the given ids
    // for the account.
    override suspend fun deleteMails(folderType: Int, mailIds: Set<Long>, accountId: Long) {
        mailListActionProvider.get().provideMailDeleteActionHandler(folderType) .deleteMails(mailIds, accountId)
    }

    override suspend fun undoDeletion(
        folderType: Int,
        folderId: Long,
        mailIds: List<Long>,
        starredMails: List<Long>
    ) {
        // Uses the same handler lookup as deleteMails, so an undo reaches the handler for the same
        // folder type; the starred ids are passed on beside the mail ids and the folder.
        mailListActionProvider.get()
            .provideMailDeleteActionHandler(folderType)
            .undoDeletion(mailIds, folderId, starredMails)
    }

    // This setter and directlyDeleteNotUndoableSwipes write and read the same preference field, so
    // a choice stored here is what the getter returns later.
    override fun setDirectlyDeleteNotUndoableSwipes(directlyDelete: Boolean) {
        deleteNotUndoableSwipesPreferences.directlyDeleteNotUndoableSwipes = directlyDelete
    }

    // Goes through the static FolderHelper, not the injected FolderHelperWrapper.
    override fun getDefaultFolder(accountId: Long) = FolderHelper.getDefaultFolder(accountId)

    override fun isConnectedToInternet() = connectivityManagerWrapper.isConnectedToInternet

    override fun directlyDeleteNotUndoableSwipes() =
        deleteNotUndoableSwipesPreferences.directlyDeleteNotUndoableSwipes

    // Starts the compose screen from the given activity for the account, through the injected
    // starter.
    override fun startMailCompose(activity: Activity, accountId: Long) {
        mailComposeStarter.startCompose(activity, accountId)
    }

    // The tracker is built on its first use, and the call is passed on with all four values
    // unchanged.
    override fun trackMailAction(section: TrackerSection, folderType: Int, mailIds: Set<Long>, accountId: Long) {
        tracker.get().trackMailAction(section, folderType, mailIds, accountId)
    }

    // A per-account feature check. The Google ad, Criteo and smart folder checks further down use
    // the account-independent isFeatureEnabled instead.
    override fun isOneInboxFeatureActivatedForAccount(accountId: Long) =
        featureManager.isFeatureActivatedForAccount(accountId, FeatureEnum.ONE_INBOX)

    // An id with no stored account reads as collapsed (false).
    override fun isCategoryNavigationExpanded(accountId: Long): Boolean {
        val account = preferences.getAccount(accountId)
        return if (account != null) {
            account.isCategoryNavigationExpanded
        } else {
            false
        }
    }

    // Writes the flag and saves the account through preferences; an unknown id leaves everything
    // untouched.
    override fun setCategoryNavigationExpanded(accountId: Long, isExpanded: Boolean) {
        val account = preferences.getAccount(accountId)
        if (account != null) {
            account.setCategoryNavigationExpanded(isExpanded)
            account.save(preferences)
        }
    }

    // Builds an explicit intent for AttachmentGalleryActivity. The mail, account and selected
    // attachment ids go into a Bundle under fixed string keys, and that Bundle is added to the
    // intent's extras. Intents from this path always carry is_mail_encrypted as false.
    override fun getAttachmentGalleryIntent(attachmentId: Long, mailId: Long, currentAccountId: Long): Intent {
        val args = Bundle()
        args.putLong("mail_id", mailId)
        args.putLong("account_id", currentAccountId)
        args.putLong("selected_attachment_id", attachmentId)
        args.putBoolean("is_mail_encrypted", false)

        val intent = Intent(context, AttachmentGalleryActivity::class.java)
        intent.putExtras(args)

        return intent
    }

    // Per-account check of the IAP upselling feature.
    override fun isIAPUpsellFeatureActivatedForAccount(accountId: Long) =
        featureManager.isFeatureActivatedForAccount(accountId, FeatureEnum.IAP_UPSELLING)

    // Per-account check of the swipe-to-upsell feature; the config block is returned by the next
    // method.
    override fun isSwipe2UpsellFeatureActivatedForAccount(accountId: Long) =
        featureManager.isFeatureActivatedForAccount(accountId, FeatureEnum.SWIPE_2_UPSELL)

    // Hands out the injected config block typed only as Swipe2UpsellInterface.
    override fun getSwipe2UpsellConfigBlock(): Swipe2UpsellInterface = swipe2UpsellConfigBlock

    // Passes the account id to InboxAdPreferences unchanged.
    override fun enableListInsertionTimeout(currentAccountId: Long) {
        inboxAdPreferences.enableListInsertionTimeout(currentAccountId)
    }

    // Gives false both for an unknown account and when the account's flag is false.
    override fun isGMXCom(accountId: Long): Boolean {
        val account = preferences.getAccount(accountId)
        return account?.isGMXCom ?: false
    }

    // The entry point is derived by EntryPoint.getEntryPointForAccount from isGMXCom, with
    // MAIL_SWIPE_TO_DELETE as the base. Callers must handle the declared InterruptedException, and
    // the first call builds the IapWrapper.
    @Throws(InterruptedException::class)
    override fun isEntryPointAvailableBlocking(isGMXCom: Boolean) = inAppPurchaseApi.get()
        .isEntryPointAvailableBlocking(
            EntryPoint.getEntryPointForAccount(
                isGMXCom,
                EntryPoint.MAIL_SWIPE_TO_DELETE
            )
        )

    // Passes the exception and its message string to the crash manager unchanged.
    override fun submitHandledCrash(e: Exception, s: String) {
        crashManager.submitHandledCrash(e, s)
    }

    // Returns "" both when the account is missing and when its uuid is null; getAccountUuid below
    // gives the same result through orEmpty().
    override fun getAccountUUID(accountId: Long): String {
        val account = preferences.getAccount(accountId)
        return account?.uuid ?: ""
    }

    // The star change is queued through the persistent command enqueuer rather than written
    // directly.
    override fun toggleStar(accountId: Long, mailId: Long, starred: Boolean) {
        persistentCommandEnqueuer.toggleStar(accountId, mailId, starred)
    }

    // The module receives only the action names, not the action objects.
    override fun getListOfSupportedActions(folderType: Int, accountId: Long) =
        mailListActionProvider.get().getListOfSupportedActions(folderType, accountId).map {
            it.name
        }

    // executeMailItemClickAction takes the host's MailListContentItem type, so the module's item
    // is rebuilt as one first. The click then runs with an empty set as the last argument.
    override fun onMailListItemClick(
        mailListContentItem: MailListContentItemNew,
        folderType: Int,
        activity: Activity,
        snackbarContainer: View?
    ) {
        // a mail keeps its sync state, which the outbox's click shows
        val oldMailListContentItem = (mailListContentItem as? MailListMailItemNew)
            ?.let { MailListMailItem(it.id, it.accountId, it.folderId, it.mailType, it.syncStatus) } ?: object : MailListContentItem {
            // Any item that is not a mail becomes an anonymous MailListContentItem that copies the
            // id, account, folder and mail type; it carries no sync status.
            override val id: Long = mailListContentItem.id
            override val accountId: Long = mailListContentItem.accountId
            override val folderId: Long = mailListContentItem.folderId
            override val mailType: String = mailListContentItem.mailType
        }
        // The click action gets the given activity and snackbar container. handleAdClick below
        // passes null where this method passes emptySet().
        return mailListActionProvider.get().executeMailItemClickAction(
            oldMailListContentItem, folderType, activity, snackbarContainer, emptySet()
        )
    }

    // Emptying the folder is queued through the command enqueuer, keyed by account and folder
    // type.
    override fun emptyFolder(accountId: Long, folderType: Int) =
        persistentCommandEnqueuer.emptyFolder(accountId, folderType)

    // Returns the account's uuid, or "" when the account or its uuid is missing.
    override fun getAccountUuid(accountId: Long): String {
        return preferences.getAccount(accountId)?.uuid.orEmpty()
    }

    // The ad item is rebuilt with toMainModuleInboxAdItem and then goes through the same click
    // action as mails.
    override fun handleAdClick(
        mailListInboxAdItem: MailListInboxAdItemNew,
        folderType: Int,
        activity: FragmentActivity,
        mailListSnackbarContainer: View?
    ) {
        val item = mailListInboxAdItem.toMainModuleInboxAdItem()
        return mailListActionProvider.get().executeMailItemClickAction(
            item, folderType, activity, mailListSnackbarContainer, null
        )
    }

    // Only the three inbox ad item types are converted and tracked. Any other list item, such as a
    // mail, maps to null, and nothing is tracked for it.
    override fun track(mailListItem: MailListItem, trackerType: TrackerType) {
        val item = when (mailListItem) {
            is MailListInboxAdItemNew -> mailListItem.toMainModuleInboxAdItem()
            is MailListGoogleInboxAdItemNew -> mailListItem.toMainModuleGoogleInboxAdItem()
            is MailListCriteoInboxAdItem -> mailListItem.toCriteoInboxAdItem()
            else -> null
        }
        item?.let {
            inboxAdTrackerHelper.get().track(item, trackerType)
        }
    }

    override fun track(
        accountId: Long,
        trackerSection: TrackerSection,
        trackingLabels: String,
        mediaCode: String
    ) {
        // This local val shadows the Lazy field of the same name, so the call below goes to the
        // resolved helper.
        val inboxAdTrackerHelper = inboxAdTrackerHelper.get()
        inboxAdTrackerHelper.track(
            accountId,
            trackerSection,
            trackingLabels,
            mediaCode
        )
    }

    // A null url is dropped without reaching the tracker.
    override fun trackCustomUrl(url: String?) {
        url?.let { tracker.get().trackCustomUrl(it) }
    }

    // The tracking labels come from the same MAIL_SWIPE_TO_DELETE entry point that
    // isEntryPointAvailableBlocking checks.
    override fun getTrackingLabelsForSwipeToDeleteEntryPoint(gmxCom: Boolean) =
        inAppPurchaseApi
            .get()
            .getTrackingLabelsForEntryPoint(gmxCom,EntryPoint.MAIL_SWIPE_TO_DELETE)

    override fun getFolderManagementActivityIntent(activity: Activity, accountId: Long, folder: Folder): Intent {
        return if (folder.isVirtual) {
            TODO("SmartFolderApi")
        } else {
            // The account and folder ids travel as extras under fixed string keys.
            Intent(activity, FolderManagementActivity::class.java)
                .putExtra("FolderManagementActivity.accountId", accountId)
                .putExtra(
                    "FolderManagementActivity.editFolderId",
                    folder.folderId
                )
        }
    }

    // Copies every field of the module's inbox ad item into the host's MailListInboxAdItem, in
    // that constructor's argument order; the two lists must stay in step.
    private fun MailListInboxAdItemNew.toMainModuleInboxAdItem() =
        MailListInboxAdItem(
            this.id,
            this.accountId,
            this.folderId,
            this.mailType,
            this.uuid,
            this.optOutUri,
            this.iconUri,
            this.subject,
            this.previewText,
            this.isRead,
            this.sender,
            this.avatarIconUri,
            this.contactColor,
            this.isFallback
        )

    // Rebuilds the Google ad item in MailListGoogleInboxAdItem's argument order, with accountId
    // first and id fourth; null is passed as the last argument.
    private fun MailListGoogleInboxAdItemNew.toMainModuleGoogleInboxAdItem() =
        MailListGoogleInboxAdItem(
            this.accountId,
            this.folderId,
            this.mailType,
            this.id,
            this.uuid,
            this.adUnitId,
            null
        )

    // Builds a new MailListCriteoInboxAdItem from the same class's fields, so track() receives a
    // new instance that holds the same loader.
    private fun MailListCriteoInboxAdItem.toCriteoInboxAdItem() =
        MailListCriteoInboxAdItem(
            this.accountId,
            this.folderId,
            this.mailType,
            this.id,
            this.uuid,
            this.adUnitId,
            this.criteoInboxAdLoader
        )

    // Requires both isOneInboxActive and isOneInboxChosen, while isOneInboxPacsConfigured below
    // checks only the first. An unknown account reads as false.
    override fun isOneInboxEnabledAndActiveForAccount(accountId: Long): Boolean {
        @Suppress("detekt:RedundantVisibilityModifier")
        val account = preferences.getAccount(accountId)
        return if (account != null) {
            account.isOneInboxActive && account.isOneInboxChosen
        } else {
            false
        }
    }

    // An unknown account gives an empty email rather than null.
    override fun getAccountEmail(accountId: Long): String {
        @Suppress("detekt:RedundantVisibilityModifier")
        val account = preferences.getAccount(accountId)
        return if (account != null) {
            account.email
        } else {
            ""
        }
    }

    // Returns "" both for a missing account and for an account without that id.
    override fun getObfuscatedUserIdForIAP(accountId: Long): String {
        @Suppress("detekt:RedundantVisibilityModifier")
        val account = preferences.getAccount(accountId)
        return if (account != null) {
            account.obfuscatedUserIdForIAP.orEmpty()
        } else {
            ""
        }
    }

    // Passes a fixed status of 2 to PayMailManager together with the looked-up account, which is
    // null when the id is unknown.
    override fun setAdvertisementStatusHideAds(accountId: Long) {
        @Suppress("detekt:RedundantVisibilityModifier")
        val account = preferences.getAccount(accountId)
        payMailManager.setAdvertisementStatus(2, account)
    }

    // Creates a new Enqueuer on the passed context for each call.
    override fun callPacsRequestWorkerEnqueuer(context: Context, accountId: Long, withDelay: Boolean) {
        PacsRequestWorker.Enqueuer(context).enqueue(accountId, withDelay)
    }

    // A global feature check; it does not depend on any account.
    override fun isGoogleInboxAdFeatureEnabled(): Boolean {
        return featureManager.isFeatureEnabled(FeatureEnum.GOOGLE_INBOX_AD)
    }

    // Returns the Bundle that the consent provider currently exposes.
    override fun getPersonalizedAdsBundle(): Bundle {
        return googlePersonalizedAdsStatusProvider.personalizedAdsBundle
    }

    // Looks the account up by uuid, not by id, and hands the result to refreshInboxAds as it is.
    override fun refreshInboxAds(accountUuid: String) {
        val account = preferences.getAccount(accountUuid)
        return inboxAdDbInserter.refreshInboxAds(account)
    }

    // Gives null when no account has the given uuid.
    override fun getAccountId(accountUuid: String): Long? {
        @Suppress("detekt:RedundantVisibilityModifier")
        val account = preferences.getAccount(accountUuid)
        return account?.id
    }

    // Passes the uid string to the REST UI controller unchanged.
    override fun markInboxAdAsRead(nmaUid: String) {
        restUiController.markInboxAdAsRead(nmaUid)
    }

    // The rating config block is built on its first use here.
    override fun shouldStartInAppFlow(): Boolean {
        return ratingTypeConfigBlock.get().shouldStartInAppFlow()
    }

    // Returns the folder items from the one-inbox repository, built on its first use.
    override fun getSmartInboxMailListFolders(accountId: Long): List<MailListFolderItem> {
        return oneInboxMailListRepo.get().getMailListFolders(accountId)
    }

    // Hides the hamburger only for the smart inbox folder type; for other types it leaves the
    // hamburger as it is. comingFrom is written only when the host is a HostActivity.
    override fun setComingFrom(hostActivityApi: HostActivityApi, isSmartInboxFolderType: Boolean) {
        if (isSmartInboxFolderType) {
            hostActivityApi.showHamburger(false)
        }
        if (hostActivityApi is HostActivity) {
            val identifier =
                if (isSmartInboxFolderType)
                    "HostActivity.COMING_FROM_ONE_INBOX"
                else
                    "HostActivity.COMING_FROM_OTHER"
            // One of two fixed identifier strings, chosen by isSmartInboxFolderType.
            hostActivityApi.comingFrom = identifier
        }
    }

    override fun updateLastVisitDateOfFolder(accountId: Long, folder: Folder) {
        if (folder.isVirtual) {
            TODO("SmartFolderService")
        } else {
            // For a normal folder, the last visit date is updated with the account and the
            // folder's id.
            val folderId = folder.folderId
            folderLastVisitDateUpdater.update(accountId, folderId)
        }
    }

    override fun onFolderSelected(
        hostActivityApi: HostActivityApi?,
        accountId: Long,
        folder: Folder?,
        folderType: Int
    ) {
        // Nothing happens without a host whose current main fragment is a MainFragment, or without a folder.
        val mainFragment = hostActivityApi?.currentMainFragment as? MainFragment ?: return
        folder ?: return
        // The current MainFragment's listener receives the account, folder and type unchanged.
        mainFragment.folderSelectedListener
            .onFolderSelected(accountId, folder, folderType)
    }

    override fun trackMailListSmartCategory(
        section: TrackerSection,
        accountId: Long,
        folderType: Int,
        mailCount: Int
    ) {
        // Passes the section, account, folder type and mail count to the tracker unchanged.
        tracker.get().trackMailListSmartCategory(section, accountId, folderType, mailCount)
    }

    // The PCL provider and the action executor below come from the same MailPclMessageProvider.
    override fun getPclProvider(): PCLProvider {
        return mailPclMessageProvider.get().pclProvider
    }

    override fun getMailPclActionExecutor(): PCLActionExecutor {
        return mailPclMessageProvider.get().mailPclActionExecutor
    }

    // Reads the message stored for the MAIL_LIST location; it comes back as an Optional, so the
    // caller handles the empty case.
    override fun loadMailListPclFromLocalDatabase(accountId: Long): Optional<PCLMessage> {
        return mailPclMessageProvider.get().loadPclFromLocalDatabase(accountId, PclLocation.MAIL_LIST)
    }

    // Starts the search screen from the passed context, not from the injected one.
    override fun startSearchActivity(context: Context, accountId: Long) {
        context.startActivity(SearchMailActivity.newInstance(context, accountId))
    }

    // Checks only isOneInboxActive, unlike isOneInboxEnabledAndActiveForAccount; an unknown
    // account reads as false.
    override fun isOneInboxPacsConfigured(accountId: Long): Boolean {
        val account = preferences.getAccount(accountId)
        return if (account != null) { account.isOneInboxActive } else false
    }

    // Turns the folder id into its service type before passing it on, so the menu is prepared by
    // folder type.
    override fun prepareMenu(mailSelector: MailSelectorInterface, accountId: Long, folderId: Long, menu: Menu) =
        actionModeMenuActions.get().prepareMenu(mailSelector, accountId, folderHelperWrapper.getFolderServiceType(folderId), menu)

    // Unlike prepareMenu, this passes the caller's folderType as given, without a lookup.
    override fun onActionItemClicked(
        actionHandler: MailListMenuActionHandler,
        mailSelector: MailSelectorInterface,
        accountId: Long,
        folder: Folder,
        folderType: Int,
        item: MenuItem
    ) = actionModeMenuActions.get().onActionItemClicked(actionHandler, mailSelector, accountId, folder, folderType, item)

    // The move is queued through the command enqueuer.
    override fun moveMessages(selectedIds: Set<Long>, targetFolderId: Long) {
        persistentCommandEnqueuer.moveMessages(selectedIds, targetFolderId)
    }

    // Stores the choice together with the current time, then saves the account; an unknown id
    // changes nothing.
    override fun onOneInboxChange(accountId: Long, isOneInboxChosen: Boolean) {
        val account = preferences.getAccount(accountId)
        if (account != null) {
            account.setOneInboxChosen(isOneInboxChosen)
            account.setLastTimeUserToggledOneInbox(System.currentTimeMillis())
            account.save(preferences)
        }
    }

    // Example: with isOneInboxActive true the drawer selects the folder of service type 12, one of
    // ONE_INBOX_CATEGORY_TYPES; with false it selects type 0, the inbox that refreshFolder syncs
    // for categories. Fragments other than MainFragment are left as they are.
    override fun selectCorrectFolderInDrawer(fragment: Fragment, accountId: Long, isOneInboxActive: Boolean) {
        if (fragment is MainFragment) {
            val folderServiceType = if (isOneInboxActive) {
                12
            } else {
                0
            }
            val folder = FolderHelper.getFolderIdForType(folderServiceType, accountId)
            fragment.updateSelectedFolder(folder)
        }
    }

    // False for an unknown account; the same rule holds for the onboarding check below.
    override fun isOneInboxOffBoardingDialogShown(accountId: Long): Boolean {
        val account = preferences.getAccount(accountId)
        return if (account != null) account.isOneInboxOffBoardingDialogShown else false
    }

    override fun isOneInboxOnBoardingDialogShown(accountId: Long): Boolean {
        val account = preferences.getAccount(accountId)
        return if (account != null) account.isOneInboxOnBoardingDialogShown else false
    }

    // Only sets the property on the looked-up account; an unknown id does nothing.
    override fun setOneInboxOffBoardingDialogShown(accountId: Long, isShown: Boolean) {
        val account = preferences.getAccount(accountId)
        account?.isOneInboxOffBoardingDialogShown = isShown
    }

    // Only sets the property on the looked-up account; an unknown id does nothing.
    override fun setOneInboxOnBoardingDialogShown(accountId: Long, isShown: Boolean) {
        val account = preferences.getAccount(accountId)
        account?.isOneInboxOnBoardingDialogShown = isShown
    }

    // Acts only in a HostActivity. It reads five strings from resources, darkens the bubble
    // container's background, and then replaces whatever fragment is in that container with a new
    // BubbleOnboardingFragment under a fixed tag, using slide animations.
    override fun showBubbleTip(accountId: Long, activity: FragmentActivity) {
        if (activity is HostActivity) {
            val tooltipTag = activity.getString(R.string.one_inbox_onboarding_bubble_title_hint)
            val bubbleText = activity.getString(R.string.one_inbox_onboarding_bubble_title)
            val description = activity.getString(R.string.one_inbox_onboarding_bubble_subtitle)
            val buttonTitle = activity.getString(R.string.one_inbox_onboarding_bubble_action_button_text)
            val optOutTitle = activity.getString(R.string.one_inbox_onboarding_bubble_do_not_show_again_text)

            val fragmentDetails =
                BubbleOnBoardingFragmentViewDetails(tooltipTag, bubbleText, description, buttonTitle, optOutTitle, accountId)

            // The activity's layout must contain bubble_fragment_container. The result is assigned
            // to a non-null FrameLayout, so a missing view throws here.
            val frameLayout: FrameLayout = activity.findViewById(R.id.bubble_fragment_container)
            // removeBubbleTipContainerBackground later sets this dark translucent background back
            // to transparent.
            frameLayout.setBackgroundResource(android.R.drawable.screen_background_dark_transparent)

            // commit() schedules the transaction; the fragment is not shown until the manager runs
            // it.
            activity
                .supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_animation, R.anim.slide_out_animation)
                .replace(
                    R.id.bubble_fragment_container,
                    BubbleOnboardingFragment.newInstance(fragmentDetails),
                    "com.meltarix.portal.mail.maillist.view.oneinbox.BubbleOnboardingFragment.tag"
                )
                .commit()
        }
    }

    // Resets the container to transparent but leaves the bubble fragment in place.
    override fun removeBubbleTipContainerBackground(activity: FragmentActivity) {
        activity.findViewById<FrameLayout>(R.id.bubble_fragment_container).setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onOneInboxOnBoardingCompleted(activity: FragmentActivity) {
        // The activity must be a HostActivity, because the as cast throws for any other activity.
        // The mail list fragment is then found by tag in the current main fragment's child
        // manager.
        val hostActivity = activity as HostActivity
        val mailListFragment = hostActivity.currentMainFragment?.childFragmentManager?.findFragmentByTag("NewMail/MailListFragment")
        // The call is made only when the tagged fragment is a MailListFragmentNew; a missing main
        // fragment or tag leaves this null, and nothing happens.
        if (mailListFragment is MailListFragmentNew) {
            mailListFragment.onOneInboxOnBoardingShownCompleted()
        }
    }

    override fun showSpotlight(activity: FragmentActivity) {
        // Same lookup as onOneInboxOnBoardingCompleted: the activity must be a HostActivity, and
        // showSpotlight runs only on a MailListFragmentNew found by tag.
        val hostActivity = activity as HostActivity
        val mailListFragment = hostActivity.currentMainFragment?.childFragmentManager?.findFragmentByTag("NewMail/MailListFragment")
        if (mailListFragment is MailListFragmentNew) {
            mailListFragment.showSpotlight()
        }
    }

    // The newsletter permission is the account's isSmartInboxNewsletterActive flag; an unknown
    // account reads as false.
    override fun isAccountNewsletterPermission(accountId: Long): Boolean {
        @Suppress("detekt:RedundantVisibilityModifier")
        val account = preferences.getAccount(accountId)
        return if (account != null) {
            account.isSmartInboxNewsletterActive
        } else {
            false
        }
    }

    // The shopping permission is the account's isOrdersCategoryActive flag; an unknown account
    // reads as false.
    override fun isAccountShoppingPermission(accountId: Long): Boolean {
        @Suppress("detekt:RedundantVisibilityModifier")
        val account = preferences.getAccount(accountId)
        return if (account != null) {
            account.isOrdersCategoryActive
        } else {
            false
        }
    }

    // The social media permission is the account's isSocialMediaCategoryActive flag; an unknown
    // account reads as false.
    override fun isAccountSocialMediaPermission(accountId: Long): Boolean {
        @Suppress("detekt:RedundantVisibilityModifier")
        val account = preferences.getAccount(accountId)
        return if (account != null) {
            account.isSocialMediaCategoryActive
        } else {
            false
        }
    }

    // False when the account is missing, and false when the account's flag is false.
    override fun isPGPEnabled(accountId: Long): Boolean {
        val account = preferences.getAccount(accountId)
        return account?.isPgpEnabled ?: false
    }

    override fun isPGPPossible(accountId: Long): Boolean {
        val account = preferences.getAccount(accountId)
        return account?.isPgpPossible ?: false
    }

    override fun showActivatePGPOnMobileDialogFragment(
        accountId: Long,
        mailId: Long,
        folder: Folder,
        context: Context,
        fragmentManager: FragmentManager
    ) {
        // The dialog gets the folder's id, not the Folder itself, together with the account, mail
        // and context.
        val dialogFragment = ActivatePGPOnMobileDialogFragment.newInstance(
            accountId,
            mailId,
            folder.folderId,
            context
        )
        // The dialog is shown under a fixed tag on the given FragmentManager.
        dialogFragment.show(fragmentManager, "ActivatePGPOnMobileDialogFragment")
        if (featureManager.isFeatureEnabled(FeatureEnum.SMART_FOLDER_API)) {
            TODO("SmartFolderApi, fix me")
        }
    }

    override fun isCriteoAdFeatureEnabled(): Boolean {
        return featureManager.isFeatureEnabled(FeatureEnum.CRITEO_INBOX_AD)
    }

    // Returns "" when the advertisement config has no Criteo publisher id.
    override fun getCriteoPublisherId(): String {
        return advertisementConfigBlock.getCriteoInboxAdPublisherId().orEmpty()
    }

    // A null fragment gives false.
    override fun isCurrentFragmentMailMainFragment(fragment: Fragment?) = fragment is MainFragment

    override fun isSmartFolderApiEnabled(): Boolean {
        return featureManager.isFeatureEnabled(FeatureEnum.SMART_FOLDER_API)
    }

    // Resolves a placement location through the injected provider; displayInterstitial uses the
    // same provider.
    override fun getAdPlacement(placement: AdPlacementLocation): AdPlacement {
        return adPlacementProvider.getAdPlacement(placement)
    }

    // Needs an account that has a uuid. Otherwise it returns null, and no AdvertisementHelper is
    // created. When the uuid is there, a new helper is built with it for each call.
    override fun createAdConfiguration(
        activity: FragmentActivity,
        adPlacement: AdPlacement,
        accountId: Long
    ): AdConfiguration? {
        val account = preferences.getAccount(accountId)
        return if (account != null && account.uuid != null) {
            AdvertisementHelper(account.uuid).createAdConfiguration(activity, adPlacement)
        } else {
            null
        }
    }

    // Follows the same rule as createAdConfiguration: no account or no uuid gives null, and
    // otherwise a new helper built with the uuid computes the targeting.
    override fun getAdTargeting(
        adTrackerSource: String?,
        tagId: String?,
        categoryType: String?,
        accountId: Long
    ): AdTargeting? {
        val account = preferences.getAccount(accountId)
        return if (account != null && account.uuid != null) {
            AdvertisementHelper(account.uuid).getAdTargeting(adTrackerSource, tagId, categoryType)
        } else {
            null
        }
    }

    override fun isInterstitialAllowed(accountId: Long): Boolean {
        // A new InterstitialFactory is created for each check.
        return InterstitialFactory().isInterstitialAllowed(accountId)
    }

    override fun displayInterstitial(
        doubleClickInterstitialCallback: DoubleClickInterstitialCallback,
        accountId: Long,
        adPlacementLocation: AdPlacementLocation
    ): Boolean? {
        // A new factory is asked for its manager; when there is none, this method returns null.
        val interstitial: DoubleClickInterstitialManager? =
            InterstitialFactory().interstitial
        // The placement is resolved from the location before the display call; a non-null result
        // from the manager is returned as it is, and a null result also ends in null.
        interstitial?.displayInterstitial(
            doubleClickInterstitialCallback,
            adPlacementProvider.getAdPlacement(adPlacementLocation),
            accountId
        )?.let {
            return it
        }
        return null
    }

    override fun incrementInterstitialShownCount() {
        // Goes to the static InterstitialController, not to an injected instance.
        InterstitialController
            .incrementInterstitialShownCount()
    }

    // The caller supplies the time, so this class stores whatever timestamp it is given.
    override fun setInterstitialShownTimestamp(currentTimeMillis: Long) {
        InterstitialController
            .setInterstitialShownTimestamp(currentTimeMillis)
    }

    // True only when the config enables interstitials and AdController does not report ad-free.
    override fun isInterstitialEnabledAndNotAdFree(): Boolean {
        return configHandler.isInterstitialEnabled && !AdController.isAdfree()
    }
}

/** The one-inbox folders (general, newsletters, shopping, social) that show the inbox's mails. */
private val ONE_INBOX_CATEGORY_TYPES = setOf(12, 10, 11, 14)
