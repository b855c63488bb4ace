/*
 * Drives a mail list screen: it tracks the selected account and folder, turns repository flows of
 * mails, drafts, outbox items and inbox ads into styled list items, and posts them as
 * MailListAdapterUpdate values for the view. An account must be set through
 * setAccountIdWithPreselectedFolderId before the folder-dependent members are used, because
 * accountId reads the account LiveData. setFolder and changeFilter rebuild a per-folder coroutine
 * scope in setupFlows: one coroutine watches folder metadata and sets selectedFolder, and another
 * waits for that first folder emission before it collects the mail list, since folderType picks
 * the flow. postAdapterUpdate drops lists that belong to a folder or account no longer shown, and
 * adds the current PCL message to each update. Paging, swipe deletion with undo, ad placement,
 * upsell entry points and tracking are handed on to the module adapter, the repositories and the
 * tracker.
 */
package com.meltarix.portal.mail.maillist.view

import android.app.Activity
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.portal.ads.AdPlacementLocation
import com.meltarix.portal.ads.MailListAdConfiguration
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.lib.architecture.SingleLiveData
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.android.mail.tracking.TrackerType
import com.meltarix.portal.android.mail.tracking.TrackingData
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.flow.filterIterable
import com.meltarix.portal.flow.mapIterable
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.ads.AdType
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper
import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import com.meltarix.portal.mail.maillist.data.MailListAction
import com.meltarix.portal.mail.maillist.data.MailListContentItemNew
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItemPlaceholder
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItemNew
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItemPlaceholderNew
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItemNew
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItemNew
import com.meltarix.portal.mail.maillist.helper.MailListFilters
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.BaseFolderHelper
import com.meltarix.portal.mail.maillist.ui.MailListMenuActionHandler
import com.meltarix.portal.mail.maillist.ui.converter.DraftItemConverter
import com.meltarix.portal.mail.maillist.ui.converter.OutboxItemConverter
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterFolderUpdate
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterUpdate
import com.meltarix.portal.model.MessageType
import com.meltarix.portal.notifications.NotificationCanceler
import com.meltarix.portal.oneinbox.OneInboxTrackerSections
import com.meltarix.portal.repository.InboxAdsRepository
import com.meltarix.portal.repository.MailListRepository
import com.meltarix.portal.tracking.MailTrackerHelper as MailListTrackerHelper
import com.meltarix.portal.tracking.MailListTrackerSections
import com.meltarix.portal.tracking.MailModuleTrackerInterface
import com.meltarix.portal.ui.maillist.oneinbox.MailListFolderItem
import com.meltarix.portal.ui.maillist.view.EndlessScrollDecider
import com.meltarix.portal.ui.maillist.view.MailSelectorInterface
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import com.meltarix.portal.ui.maillist.viewmodel.MailUndoable
import com.meltarix.portal.ui.maillist.viewmodel.converter.MailListInboxAdItemConverterInterface
import com.meltarix.portal.util.MailListTimeProvider
import com.meltarix.portal.util.SwipeUndoHandler
import com.meltarix.portal.util.viewmodel.Event
import kotlin.properties.Delegates
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

/**
 * backgroundDispatcher runs the repository, adapter and tracker work launched here;
 * areAdsAllowedInTrashOrSpam is a fixed flag that only areAdsAllowedForSelectedFolder reads.
 */
class MailListFragmentViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val backgroundDispatcher: CoroutineDispatcher,
    private val contactBadgeHelper: ContactBadgeHelper,
    private val mailListRepo: MailListRepository,
    private val draftRepo: DraftRepo,
    private val outboxRepo: OutboxRepo,
    private val draftItemConverter: DraftItemConverter,
    private val outboxItemConverter: OutboxItemConverter,
    private val mailListModuleAdapter: MailListModuleAdapter,
    private val endlessScrollDecider: EndlessScrollDecider,
    private val trackerHelper: Tracker,
    private val trustedDialogRepo: TrustedDialogRepo,
    private val inboxAdRepository: InboxAdsRepository,
    private val timeProvider: MailListTimeProvider,
    private val programmaticInboxAdLoaderWrapper: ProgrammaticInboxAdLoaderWrapper,
    private val areAdsAllowedInTrashOrSpam: Boolean,
    private val notificationCanceler: NotificationCanceler,
    private val inboxAdItemConverter: MailListInboxAdItemConverterInterface,
) : ViewModel() {

    /**
     * A view of backgroundDispatcher that runs at most one task at a time; every adapter update
     * launched by postAdapterUpdate goes through it.
     */
    private val adapterUpdateDispatcher = backgroundDispatcher.limitedParallelism(1)

    /**
     * The handler learns whether undo UI is visible from whether the undoables LiveData holds a
     * non-empty list, and shows undo UI by setting that list with setValue, so addUndoable must be
     * called on the main thread.
     */
    private val swipeUndoHandler = SwipeUndoHandler(object : SwipeUndoHandler.SwipeUndoHandlerCallback<MailUndoable> {
        override fun isUndoUiCurrentlyShown(): Boolean {
            return undoablesLiveData.value?.isNotEmpty() ?: false
        }

        override fun showUndoUi(undoables: List<MailUndoable>) {
            _undoablesLiveData.value = undoables
        }
    })

    /**
     * Replaced in each setupFlows call and completed by the first folder emission; later complete
     * calls have no effect. The mail-list coroutine awaits it. It is volatile because it is
     * written on one thread and read by coroutines on the background dispatcher.
     */
    @Volatile
    internal var deferredUntilFolderLoaded: CompletableDeferred<Unit>? = null

    /**
     * Set when loadMoreMails finds a load already running. It is read and reset in the same
     * synchronized block that releases the mutex, so any number of requests made during one load
     * result in exactly one extra load afterwards.
     */
    private var loadOneMorePage = false
    /**
     * Every assignment, null included, is posted to _selectedFolderChangedLiveData. folderType,
     * folder, folderExpiryDays and folderName are all derived from this value.
     */
    internal var selectedFolder: FolderRepresentation? by Delegates.observable<FolderRepresentation?>(null) { _, _, newValue ->
        _selectedFolderChangedLiveData.postValue(newValue)
    }
        private set
    /**
     * Used in two ways: as a coroutine Mutex through tryLock, which never suspends, and as a JVM
     * monitor through synchronized(mutex), which pairs the lock attempt and the flag handling in
     * loadMoreMails.
     */
    private val mutex = Mutex()
    /**
     * One scope per setupFlows call. Cancelling it stops the folder, ad and mail collectors and
     * any adapter updates still queued. SupervisorJob keeps one failing child from cancelling its
     * siblings.
     */
    private var mailListScope: CoroutineScope? = null
    /**
     * In this class it is written only by the observer of selectedFolder.
     */
    internal val _selectedFolderChangedLiveData = MutableLiveData<FolderRepresentation>()
    val selectedFolderChangedLiveData: LiveData<FolderRepresentation>
        get() = _selectedFolderChangedLiveData

    /**
     * Starts at -1 before any account is chosen; -100 marks the unified account, as
     * isSelectedAccountUnified and createAdConfiguration check.
     */
    private val _selectedAccountIdLiveData = MutableLiveData(-1L)
    val selectedAccountIdLiveData: LiveData<Long> = _selectedAccountIdLiveData

    /**
     * Rebuilt from the adapter's action names whenever the folder changes; MailListAction.valueOf
     * throws IllegalArgumentException for a name that has no matching constant. isStarSupported
     * reads it.
     */
    private var listOfSupportedActions: List<MailListAction> = emptyList()

    private val _mailsUpdateLiveData = MutableLiveData<MailListAdapterUpdate>()
    val mailsUpdateLiveData: LiveData<MailListAdapterUpdate> = _mailsUpdateLiveData

    private val _isFolderRefreshingLiveData = MutableLiveData<Boolean>()
    val isFolderRefreshingLiveData: LiveData<Boolean> = _isFolderRefreshingLiveData

    /**
     * Stays 0 until a single (non-unified) folder emits its lastSynced value in onFolderChanged.
     */
    private val _lastSyncLiveData = MutableLiveData(0L)
    val lastSyncLiveData: LiveData<Long> = _lastSyncLiveData

    private val _showToastLiveData = MutableLiveData<Event<Int>>()
    val showToastLiveData: LiveData<Event<Int>> = _showToastLiveData

    private val _undoablesLiveData = MutableLiveData<List<MailUndoable>>()
    val undoablesLiveData: LiveData<List<MailUndoable>> = _undoablesLiveData

    private val _undoableSwipeConfirmDialogLiveData = SingleLiveData<Long>()
    val undoableSwipeConfirmDialogLiveData: LiveData<Long> = _undoableSwipeConfirmDialogLiveData

    private val _swipeToUpsellEntryPointReadyLiveData = MutableLiveData<Boolean>()
    val swipeToUpsellEntryPointReadyLiveData: LiveData<Boolean> = _swipeToUpsellEntryPointReadyLiveData

    private val _categoriesHeaderLayoutIsExpanded = MutableLiveData<Boolean>()
    val categoriesHeaderLayoutIsExpanded: LiveData<Boolean> = _categoriesHeaderLayoutIsExpanded

    private val _pclActionDelegateLiveData = SingleLiveData<PCLMessage>()
    val pclActionDelegateLiveData: LiveData<PCLMessage> = _pclActionDelegateLiveData

    /**
     * Starts empty and is reposted with the folder's filter set at the start of every setupFlows.
     */
    private val _folderFilterLiveData = MutableLiveData<Set<MailFilter>>(setOf())
    val folderFilterLiveData: LiveData<Set<MailFilter>> = _folderFilterLiveData

    private val _popupState = MutableLiveData<Boolean>()
    val popupState: LiveData<Boolean> = _popupState
    /**
     * Plain last-seen value compared by isDeviceRotation; it starts at 0 until setDeviceRotation
     * is called.
     */
    private var deviceRotation: Int = 0
    /**
     * Set by setFolder when the shown folder really changes, and cleared by updatePclState after
     * it has been used once.
     */
    private var isPclFolderChanged = false

    private val _adConfigurationPairLiveData = SingleLiveData<MailListAdConfiguration>()
    val adConfigurationPairLiveData: LiveData<MailListAdConfiguration> = _adConfigurationPairLiveData

    /**
     * Filter sets kept per folder; changeFilter edits them and setupFlows reads them to build the
     * mail queries.
     */
    val filters = MailListFilters()
    /**
     * Null when trackerHelper does not implement MailModuleTrackerInterface, so every call made
     * through ?. on it is then skipped.
     */
    private val mailModuleTracker by lazy { trackerHelper as? MailModuleTrackerInterface }

    /**
     * The PCL message currently shown. updatePclState sets it, onPCLClosed clears it, and each
     * adapter update carries a copy of the reference.
     */
    var pclMessage: PCLMessage? = null
    /**
     * Starts true so that the first updatePclState that finds a message counts it as displayed;
     * updatePclState resets it to false after every call.
     */
    private var shouldIncreaseCountIfPclPresent: Boolean = true

    /**
     * Fires an ad's display pixels at most once per 24 hours. The default currentTime is read when
     * the call is made. Errors from the lookup, the tracking or the update are only logged by the
     * exception handler.
     */
    public fun trackInboxAdDisplayed(mailItemUuid: String, currentTime: Long = timeProvider.currentTimeMillis) {
        val trackInboxAdDisplayedExceptionHandler = CoroutineExceptionHandler { _, throwable -> Timber.e(throwable) }
        viewModelScope.launch(backgroundDispatcher+trackInboxAdDisplayedExceptionHandler) {
            val inboxAdData = inboxAdRepository.getInboxAdByUuid(mailItemUuid)

            inboxAdData?.let { adData ->
                val timeSinceLastTrackedIsLargerThan24h = (adData.lastTracked + 24 * 60 * 60 * 1000) < currentTime
                if (timeSinceLastTrackedIsLargerThan24h) {
                    adData.displayTrackingUrl.forEach { trackingUrl ->
                        mailListModuleAdapter.trackCustomUrl(trackingUrl)
                    }
                    // lastTracked is saved only after all URLs have been sent, so if a tracking
                    // call throws, the ad stays untracked and will be tried again the next time it
                    // is displayed.
                    adData.lastTracked = currentTime
                    inboxAdRepository.updateSuspend(adData)
                }
            }
            Timber.d("tracked DisplayPixel of IBAs")
        }
    }

    fun trackPixelsForUpsellBottomSheet(trackerSection: TrackerSection, mediaCode: String) {
        val trackPixelsForUpsellBottomSheetExceptionHandler = CoroutineExceptionHandler { _, throwable -> Timber.e(throwable) }
        viewModelScope.launch(backgroundDispatcher+trackPixelsForUpsellBottomSheetExceptionHandler) {
            // Uses the accountId property, the currently selected account, and not a value passed
            // in; nothing is tracked unless the IAP upsell feature is on for that account.
            val isIapSwipe2UpsellEnabled = mailListModuleAdapter.isIAPUpsellFeatureActivatedForAccount(accountId)
            if(isIapSwipe2UpsellEnabled) {
                val isGMX = mailListModuleAdapter.isGMXCom(accountId)
                val trackingLabels = mailListModuleAdapter.getTrackingLabelsForSwipeToDeleteEntryPoint(isGMX)
                mailListModuleAdapter.track(accountId, trackerSection, trackingLabels, mediaCode)
            }
        }
    }

    /**
     * Synchronized so that two callers cannot interleave the teardown and the rebuild of
     * mailListScope and the deferred. All three launches use the new scope, which Dispatchers.Main
     * backs but each launch overrides with the background dispatcher.
     */
    @Synchronized
    private fun setupFlows(accountId: Long, folder: Folder) {
        // The old scope must be cancelled first, or its collectors would keep posting lists and ad
        // configurations for the previous folder.
        mailListScope?.cancel()
        mailListScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        deferredUntilFolderLoaded = CompletableDeferred()
        _folderFilterLiveData.postValue(filters.getFor(folder))

        mailListScope?.launch(backgroundDispatcher) {
            // For the unified account, the folder list is merged into one synthetic folder.
            // setAdPlacement then reads selectedFolder, which is null when the list was empty.
            if (isSelectedAccountUnified()) {
                mailListRepo.getUnifiedFolderFlow().cancellable().collect { folders ->
                    onUnifiedInboxFoldersChanged(folders)
                    setAdPlacement(selectedFolder)
                    // Called on every emission; only the first one releases the waiting mail-list
                    // coroutine.
                    deferredUntilFolderLoaded?.complete(Unit)
                }
            } else if (isSmartFolderApiEnabled()) {
                TODO("smartFolderApi")
            } else {
                mailListRepo.getFolderFlow(folder.folderId).cancellable().collect { folderRepresentation ->
                    onFolderChanged(folderRepresentation)
                    setAdPlacement(folderRepresentation)
                    deferredUntilFolderLoaded?.complete(Unit)
                }
            }
        }
        initAdLoadedFlow()
        // Waits for the first folder emission so that folderType, read from selectedFolder, is
        // known before collectFolder picks a flow. If the folder flow never emits, the mail list
        // is never collected.
        mailListScope?.launch(backgroundDispatcher) {
            deferredUntilFolderLoaded?.await()
            _categoriesHeaderLayoutIsExpanded.postValue(
                mailListModuleAdapter.isCategoryNavigationExpanded(accountId)
            )
            // This local shadows the filters field and holds only the set for this folder.
            val filters = filters.getFor(folder)
            collectFolder(accountId, folder, filters)
        }
    }

    /**
     * Each emission from the ad loader reposts the current update so that ad rows bind again. The
     * collector lives in mailListScope, so setupFlows restarts it together with the folder.
     */
    private fun initAdLoadedFlow() {
        val initAdLoadedFlowExceptionHandler = CoroutineExceptionHandler { _, throwable -> Timber.e(throwable) }
        mailListScope?.launch(initAdLoadedFlowExceptionHandler+backgroundDispatcher) {
            programmaticInboxAdLoaderWrapper.initAdFlow().collect {
                refreshMailList()
            }
        }
    }

    /**
     * Suspends for as long as the chosen flow runs, which is until mailListScope is cancelled. The
     * branch is chosen from folderType, which comes from selectedFolder and not from the folder
     * parameter; a type matched by no branch, including -100 for no folder, is read by folder id.
     */
    internal suspend fun collectFolder(accountId: Long, folder: Folder, filterFlags: Set<MailFilter>) {
        if (isSmartFolderApiEnabled()) {
            TODO("SmartFolderApi")
        } else {
            val folderId = folder.folderId
            when (folderType) {
                -1 -> { // unified inbox
                    collect(accountId, folder, mailListRepo.getVisibleUnifiedInboxMailsFlow(filterFlags))
                }
                0, 6 -> { // mails combined with inbox ads
                    collectCombinedWithAds(
                        accountId,
                        folder,
                        mailListRepo.getVisibleMailsFlowByFolder(folderId, filterFlags)
                    )
                }
                1 -> { // Drafts
                    // Drafts and outbox items come from their own repositories and converters
                    // instead of the mail table, so mail filters do not apply to them.
                    draftRepo.getDraftsFlow(accountId).cancellable().collect { mails ->
                        val mailItems = draftItemConverter.convertDraftWithRevisionsToMailItem(mails, folderId)
                        postAdapterUpdate(accountId, folder, mailItems.style())
                    }
                }
                4 -> { // OUTBOX
                    outboxRepo.getMailsFlow(accountId).cancellable().collect { mails ->
                        val mailItems = outboxItemConverter.convertOutboxMailRepresentationToMailItem(mails, folderId)
                        postAdapterUpdate(accountId, folder, mailItems.style())
                    }
                }
                12 -> { // GeneralUnifiedFolder
                    collect(accountId, folder, mailListRepo.getVisibleMailsFlowForGeneralFolder(accountId, filterFlags))
                }
                14 -> { // Social Unified Folder
                    collect(accountId, folder, mailListRepo.getVisibleMailsFlowForSocialFolder(accountId, filterFlags))
                }
                9 -> { // Favorites Unified Folder
                    collect(accountId, folder, mailListRepo.getVisibleMailsFlowForFavoritesFolder(accountId, filterFlags))
                }
                10 -> { // Newsletter Unified Folder
                    collect(accountId, folder, mailListRepo.getVisibleMailsFlowForNewsletterFolder(accountId, filterFlags))
                }
                else -> {
                    collect(accountId, folder, mailListRepo.getVisibleMailsFlowByFolder(folderId, filterFlags))
                }
            }
        }
    }

    /**
     * Called for every unified folder list. An empty list, or an account that is no longer
     * unified, clears selectedFolder, which turns folderType into -100 and folder into
     * InvalidFolder.
     */
    internal fun onUnifiedInboxFoldersChanged(folders: List<FolderRepresentation>) {
        if (isSelectedAccountUnified() && folders.isNotEmpty()) {
            val unified = unifiedFolderToFolder(folders)
            this.selectedFolder = unified
            updateListOfSupportedActions()
            _isFolderRefreshingLiveData.postValue(unified.isRefreshing)
        } else {
            this.selectedFolder = null
        }
    }

    private fun updateListOfSupportedActions() {
        listOfSupportedActions = mailListModuleAdapter
            .getListOfSupportedActions(folderType, accountId)
            .map { MailListAction.valueOf(it) }
    }

    /**
     * Builds one folder from many: it is refreshing if any member is, and takes the largest
     * lastSynced and the largest expiryDays, counting null as 0. For lastSynced 100 and 250 and
     * expiryDays null and 30, the result holds 250 and 30. maxOf throws on an empty list, so the
     * only caller checks first.
     */
    private fun unifiedFolderToFolder(folders: List<FolderRepresentation>): FolderRepresentation {
        return FolderRepresentation(
            -200L,
            false,
            -1,
            "",
            folders.any { it.isRefreshing },
            folders.maxOf { it.lastSynced },
            folders.maxOf { it.expiryDays ?: 0 }
        )
    }

    /**
     * A null emission only turns off the refreshing indicator and keeps the previous
     * selectedFolder.
     */
    internal fun onFolderChanged(folder: FolderRepresentation?) {
        if (folder == null) {
            _isFolderRefreshingLiveData.postValue(false)
        } else {
            // Runs before selectedFolder is replaced, so the comparison is made against the update
            // already posted for this folder.
            updateFolderMetaIfExpiryDaysChanged(folder)
            selectedFolder = folder
            updateListOfSupportedActions()
            _isFolderRefreshingLiveData.postValue(folder.isRefreshing)
            _lastSyncLiveData.postValue(folder.lastSynced)
        }
    }

    internal suspend fun setAdPlacement(currentFolder: FolderRepresentation?) {
        // The configuration is built from the folder given here and the current accountId.
        val config = createAdConfiguration(currentFolder, accountId)
        _adConfigurationPairLiveData.postValue(config)
    }

    /**
     * Reposts the last update with new expiry days only when that update belongs to this folder's
     * id. A null value is stored as 0 and always causes a repost; for example, a posted 30 and a
     * new 60 repost the update with 60.
     */
    private fun updateFolderMetaIfExpiryDaysChanged(folder: FolderRepresentation) {
        val currentValue = mailsUpdateLiveData.value
        if (folder.id == currentValue?.folderUpdate?.folderId) {
            val oldExpiryDays = currentValue.folderUpdate.folderExpiryDays
            if (folder.expiryDays == null || oldExpiryDays != folder.expiryDays) {
                val newUpdate = currentValue.copy(
                    folderUpdate = currentValue.folderUpdate.copy(folderExpiryDays = folder.expiryDays ?: 0)
                )
                _mailsUpdateLiveData.postValue(newUpdate)
            }
        }
    }

    fun isSelectedAccountUnified(): Boolean {
        // Only the account id -100 counts as unified; a null value counts as not unified.
        return _selectedAccountIdLiveData.value?.let { it == -100L } ?: false
    }

    /**
     * For each emission, only email-type entities are kept, turned into list items, styled and
     * posted.
     */
    private suspend fun collect(accountId: Long, folder: Folder, mailsFlow: Flow<List<MailEntity>>) {
        mailsFlow
            .cancellable()
            .filterIterable { mail -> MessageType.isEmail(mail.mailType) }
            .mapIterable { mailDBEntity -> createMailItem(mailDBEntity) }
            .collect {
                val styledNewListItems = it.style()
                postAdapterUpdate(accountId, folder, styledNewListItems)
            }
    }

    /**
     * combine emits again whenever either the mails or the ads change. Ad rows are matched to
     * their ad data by uuid equal to remoteMailUid. With no match the row becomes null and style()
     * drops it. Any mail type not handled here throws IllegalArgumentException, which ends the
     * collection. The account UUID is taken from this.accountId and not from the parameter.
     */
    private suspend fun collectCombinedWithAds(accountId: Long, folder: Folder, mailsFlow: Flow<List<MailEntity>>) {
        mailsFlow.combine(
            inboxAdRepository.getAllInboxAdFlow(mailListModuleAdapter.getAccountUuid(this.accountId))
        ) { mails, ads ->
            mails.map { mail ->
                when {
                    MessageType.isEmail(mail.mailType) -> createMailItem(mail)
                    MessageType.isInboxAd(mail.mailType).or(MessageType.isNews(mail.mailType)) -> {
                        createAdItem(mail, ads.firstOrNull { it.uuid == mail.remoteMailUid })
                    }
                    MessageType.isGoogleAd(mail.mailType).or(
                        MessageType.isCriteoAd(mail.mailType)
                    ) -> {
                        val inboxAdData = ads.firstOrNull { it.uuid == mail.remoteMailUid }
                        inboxAdData?.let { programmaticInboxAdLoaderWrapper.createAdItem(AdType(mail.mailType), mail, it) }
                    }
                    else -> throw IllegalArgumentException("Unsupported mail type")
                }
            }
        }
            .cancellable()
            .collect {
                val styledNewListItems = it.style()
                postAdapterUpdate(accountId, folder, styledNewListItems)
            }
    }

    /**
     * Builds the item from the entity and then fills in its attachments and trusted-sender
     * configuration, which need the item's id.
     */
    private fun createMailItem(mailDBEntity: MailEntity): MailListMailItemNew {
        return MailListMailItemNew.from(mailDBEntity).also {
            it.attachments = mailListRepo.getAttachmentsForMail(it.id)
            it.trustedConfiguration = trustedDialogRepo.createTrustedConfiguration(it)
        }
    }

    private fun createAdItem(mailDBEntity: MailEntity, inboxAdData: InboxAdData?): MailListInboxAdItemNew? {
        // Returns null when no ad data matched, so the row is left out of the list.
        return inboxAdData?.let { inboxAdItemConverter.convert(mailDBEntity, it) }
    }

    /**
     * Synchronized because it is called from the flow collectors and from
     * setCategoriesHeaderLayoutIsExpanded, and the staleness check must see the same account and
     * folder that the update is built with.
     */
    @Synchronized
    private fun postAdapterUpdate(
        accountId: Long,
        folder: Folder,
        list: List<MailListItem>
    ) {
        // For example, a list collected for account 5 that arrives after the view has switched to
        // account 7 is discarded here.
        if (accountId != this.accountId || folder != this.folder) {
            // an update for a previously not current folder has arrived or we are switching folders
            return
        }

        if (folder.isVirtual) {
            TODO("SmartFolderApi check if the folderUpdate should contain the folder")
        } else {
            val folderUpdate = MailListAdapterFolderUpdate(this.folder.folderId, folderType, folderExpiryDays)

            // Smart inbox folders are attached only to folder type 12, and only when One Inbox is
            // enabled and active; each of them is marked visible first.
            val oneInboxFolders = if (folderUpdate.folderType == 12) {
                if (mailListModuleAdapter.isOneInboxEnabledAndActiveForAccount(accountId)) {
                    mailListModuleAdapter.getSmartInboxMailListFolders(accountId)
                        .onEach { it.isVisible = true }
                } else {
                    emptyList()
                }
            } else {
                emptyList()
            }

            // Launched in mailListScope so it is cancelled with the folder; the PCL lookup runs
            // before posting so the update carries the current pclMessage. One update at a time,
            // in the order of the lists, so that an older list is never posted after a newer one.
            mailListScope?.launch(adapterUpdateDispatcher) {
                // The PCL state is computed for the current account and folder, not the
                // parameters, because by now this update has passed the staleness check.
                updatePclState(folderType, this@MailListFragmentViewModel.accountId)

                _mailsUpdateLiveData.postValue(
                    MailListAdapterUpdate(
                        list,
                        folderUpdate,
                        pclMessage,
                        isListContainsAds(list),
                        oneInboxFolders
                    )
                )
            }
        }
    }

    val folderExpiryDays: Int
        get() {
            // 0 when no folder is selected or its expiryDays is null.
            return selectedFolder?.expiryDays ?: 0
        }

    /**
     * Ids of 0 or less are replaced by the account's default folder inside the coroutine. Any
     * exception during loading is logged and the previous flows stay in place.
     */
    fun setFolder(folder: Folder) {
        val selectedFolder = this.selectedFolder
        // The same folder id gives false; a different folder gives true only if no folder was
        // selected or the virtual flag differs. Going from a non-virtual folder to another
        // non-virtual folder therefore gives false.
        isPclFolderChanged =
            if (selectedFolder?.id == folder.folderId) {
                false
            } else {
                selectedFolder == null || selectedFolder.isVirtual != folder.isVirtual
            }
        // The tracker is told the requested id before any default-folder replacement.
        mailModuleTracker?.onReload(accountId, folder.folderId)
        viewModelScope.launch(backgroundDispatcher) {
            try {
                var folderToLoad = folder
                if (isSmartFolderApiEnabled()) {
                    TODO("SmartFolderApi - does the condition 'if (folder.folderId <= 0)' still work OK?")
                } else {
                    if (folderToLoad.folderId <= 0) {
                        folderToLoad = getDefaultFolder(accountId)
                    }
                    setupFlows(accountId, folderToLoad)
                }
                // refreshFolder starts its own coroutine, so the last-visit date may be updated
                // before the refresh has finished.
                refreshFolder(folderToLoad)
                mailListModuleAdapter.updateLastVisitDateOfFolder(accountId, folderToLoad)
            } catch (e: Exception) {
                Timber.w(e, "couldn't load folder")
            }
        }
    }

    val folderType: Int
        get() {
            // -100 means no folder is selected; collectFolder handles it in its else branch.
            return selectedFolder?.type ?: -100
        }

    val accountId: Long
        get() = _selectedAccountIdLiveData.value!!

    /**
     * InvalidFolder is returned when nothing is selected or when Folder.withFolderId gives null
     * for the selected id and virtual flag.
     */
    val folder: Folder
        get() {
            val selectedFolder = this.selectedFolder
            return if (selectedFolder == null) {
                Folder.InvalidFolder
            } else {

                Folder.withFolderId(selectedFolder.id, selectedFolder.isVirtual)
                    ?: Folder.InvalidFolder
            }
        }

    /**
     * The name is given only for a selected folder in a non-unified account with folder id above
     * -1, excluding folder type 12 while One Inbox is activated; in every other case it is null.
     */
    val folderName: String?
        get() {
            val selectedFolder = this.selectedFolder
            val showNameChangeDialog =
                selectedFolder != null && !isSelectedAccountUnified() && folder.folderId > -1 &&
                        (!isOneInboxFeatureActivatedForAccount() || folderType != 12)

            return if (showNameChangeDialog) {
                selectedFolder?.name
            } else {
                null
            }
        }

    fun setAccountIdWithPreselectedFolderId(accountId: Long, folder: Folder) {
        if (_selectedAccountIdLiveData.value == null || _selectedAccountIdLiveData.value != accountId) {
            // setValue runs synchronously, so the setFolder call below already reads the new
            // account; this requires a main-thread caller.
            _selectedAccountIdLiveData.value = accountId
        }
        // the tracker is told the folder that is shown: none preselected is the account's default one
        val folderToShow = if (folder.folderId <= 0) getDefaultFolder(accountId) else folder
        setFolder(folderToShow)
        if (isSmartFolderApiEnabled()) {
            TODO("SmartFolderApi- change setAccountAndFolder to work with Folder instead of folderId")
        }
        mailModuleTracker?.setAccountAndFolder(accountId, folderToShow.folderId)
    }

    /**
     * Saves the expanded state, posts it, and reposts the last list through postAdapterUpdate so
     * that the adapter rebuilds with the header change.
     */
    fun setCategoriesHeaderLayoutIsExpanded(isVisible: Boolean) {
        mailListModuleAdapter.setCategoryNavigationExpanded(accountId, isVisible)
        _categoriesHeaderLayoutIsExpanded.postValue(isVisible)
        postAdapterUpdate(accountId, folder, mailsUpdateLiveData.value?.newListItems ?: emptyList())
    }

    /**
     * Sets a contact color on mail and inbox-ad items in place and returns only the non-null
     * items; [mail, null, ad] becomes [mail, ad], both colored. Other item types pass through
     * unchanged.
     */
    fun List<MailListItem?>.style(): List<MailListItem> {
        filterNotNull().forEach { mailListItem ->
            when (mailListItem) {
                is MailListMailItemNew -> {
                    mailListItem.setContactColor(contactBadgeHelper.generateContactColor(mailListItem.from))
                }

                is MailListInboxAdItemNew -> {
                    mailListItem.setContactColor(
                        contactBadgeHelper.generateContactColor(
                            mailListItem.sender
                        )
                    )
                }
            }
        }
        return filterNotNull()
    }


    fun refreshFolder(folder: Folder? = null) {
        // A null argument means the current folder. The value the adapter returns is posted as the
        // refreshing state.
        viewModelScope.launch(backgroundDispatcher) {
            _isFolderRefreshingLiveData.postValue(mailListModuleAdapter.refreshFolder(accountId, folder ?: this@MailListFragmentViewModel.folder))
        }
    }

    /**
     * mailListScope is not tied to viewModelScope, so it has to be cancelled here by hand.
     */
    override fun onCleared() {
        super.onCleared()
        mailListScope?.cancel()
        programmaticInboxAdLoaderWrapper.cleanUp()
    }

    fun getDefaultFolder(accountId: Long): Folder {
        return mailListModuleAdapter.getDefaultFolder(accountId)
    }

    fun listScrolled(dy: Int, lastVisibleItemPosition: Int, itemCount: Int) {
        // The load-more pixel is sent only while no refresh is running, but the load itself is
        // always requested; loadMoreMails merges overlapping requests.
        if (endlessScrollDecider.shouldLoadMoreMails(dy, lastVisibleItemPosition, itemCount)) {
            Timber.i("Reached endless scroll load more point.")
            if (isFolderRefreshingLiveData.value != true) {
                trackerHelper.callTracker(
                    accountId, MailListTrackerSections.LOAD_MORE_MAILS_SCROLL,
                    "foldername=" + MailListTrackerHelper.folderTypeToPixelLabel(folderType, accountId)
                )
            }
            loadMoreMails(wasLoadMoreMailsButtonPressed = false)
        }
    }

    /**
     * Only one load runs at a time. If A is running and B and C arrive, both set loadOneMorePage
     * and return; when A finishes, one new load starts. The next load runs in a new coroutine with
     * the same button flag.
     */
    fun loadMoreMails(wasLoadMoreMailsButtonPressed: Boolean) {
        viewModelScope.launch(backgroundDispatcher) {
            val acquired = synchronized(mutex) {
                mutex.tryLock().also { if (!it) loadOneMorePage = true }
            }
            if (!acquired) {
                return@launch
            }
            var extraPageRequested = false
            try {
                loadMoreMailsOperation(wasLoadMoreMailsButtonPressed)
            } finally {
                extraPageRequested = synchronized(mutex) {
                    mutex.unlock()
                    loadOneMorePage.also { loadOneMorePage = false }
                }
            }

            if (extraPageRequested) {
                loadMoreMails(wasLoadMoreMailsButtonPressed)
            }
        }
    }

    /**
     * Marks the folder as refreshing in the database (the unified inbox through its own flag) and
     * in the LiveData before loading.
     */
    private suspend fun loadMoreMailsOperation(wasLoadMoreMailsButtonPressed: Boolean) {
        val foldertoLoadMore = folder
        if (foldertoLoadMore.isVirtual) {
            TODO("SmartFolderService not implemented")
        } else {
            if (foldertoLoadMore.folderId == -200L) {
                mailListRepo.updateUnifiedInboxRefreshing(true)
            } else {
                mailListRepo.updateFolderIsRefreshing(foldertoLoadMore.folderId, true)
            }
            _isFolderRefreshingLiveData.postValue(true)
            // Compares the item count of the last posted update before and after the load. For a
            // button press with 50 items before and 50 after, the no-more-mails toast is shown.
            val previousElementCount = mailsUpdateLiveData.value?.newListItems?.size ?: 0
            mailListModuleAdapter.loadMoreMails(accountId, foldertoLoadMore)
            val currentElementCount = mailsUpdateLiveData.value?.newListItems?.size ?: 0

            if (wasLoadMoreMailsButtonPressed && previousElementCount >= currentElementCount) {
                _showToastLiveData.postValue(Event(R.string.mail_list_no_more_mails))
            }
        }
    }

    fun isConnectedToInternet(): Boolean {
        return mailListModuleAdapter.isConnectedToInternet()
    }

    fun isSwipeEnabledFolder(): Boolean {
        return FolderTypes.isSwipeEnabledFolder(folderType)
    }

    private fun isDeletionUndoable(): Boolean {
        return FolderTypes.isDeletionUndoable(folderType)
    }

    /**
     * Only content items react. Folders that allow undo, or the direct-delete setting, delete
     * right away; otherwise the mail id is sent to the confirmation dialog LiveData with setValue,
     * so this must run on the main thread.
     */
    fun mailListItemSwiped(mailEntry: MailListItem) {
        if (mailEntry is MailListContentItemNew) {
            if (isDeletionUndoable() || mailListModuleAdapter.directlyDeleteNotUndoableSwipes()) {
                deleteMails(setOf(mailEntry.id))
            } else {
                _undoableSwipeConfirmDialogLiveData.value = mailEntry.id
            }
            // Undo entries are recorded only for mail items in folders whose deletions can be
            // undone, keeping the source folder and starred state needed to restore them.
            if (mailEntry is MailListMailItemNew && isDeletionUndoable()) {
                swipeUndoHandler.addUndoable(object : MailUndoable {
                    override val id: Long = mailEntry.id
                    override val sourceFolderId: Long = mailEntry.folderId
                    override val isStarred: Boolean = mailEntry.isStarred
                })
            }
        }
    }

    /**
     * Uses the folderType and accountId in place when the coroutine runs, not when the swipe
     * happened.
     */
    fun deleteMails(mailIds: Set<Long>) = viewModelScope.launch(backgroundDispatcher) {
        mailListModuleAdapter.deleteMails(
            folderType,
            mailIds,
            accountId
        )
    }

    /**
     * The current list is read before resetUndoableActions clears it, so the launched restore
     * still receives the mails that were swiped.
     */
    fun executeUndoableActions() {
        swipeUndoHandler.discardUndos()
        undoablesLiveData.value?.let { undoables ->
            viewModelScope.launch(backgroundDispatcher) {
                undoDeletions(undoables)
            }
        }
        resetUndoableActions()
    }

    /**
     * Groups the mails by source folder and makes one adapter call per folder. For mails 1 (folder
     * 10, starred), 2 (folder 10) and 3 (folder 20), the calls are (10, [1, 2], [1]) and (20, [3],
     * []).
     */
    suspend fun undoDeletions(undoables: List<MailUndoable>) {
        undoables.map { it.sourceFolderId }.toSet().forEach { folderId ->
            val undoablesForFolder = undoables.filter { it.sourceFolderId == folderId }
            mailListModuleAdapter.undoDeletion(
                folderType,
                folderId,
                undoablesForFolder.map { it.id },
                undoablesForFolder.filter { it.isStarred }.map { it.id }
            )
        }
    }

    fun resetUndoableActions() {
        _undoablesLiveData.value = emptyList()
    }

    fun setDirectlyDeleteNotUndoableSwipes(directlyDelete: Boolean) {
        mailListModuleAdapter.setDirectlyDeleteNotUndoableSwipes(directlyDelete)
    }

    fun startMailCompose(activity: Activity, accountId: Long) {
        mailListModuleAdapter.startMailCompose(activity, accountId)
    }

    fun toggleStar(mailAccountId: Long, mailId: Long, starred: Boolean) {
        mailListModuleAdapter.toggleStar(mailAccountId, mailId, starred)
    }

    fun isStarSupported(): Boolean {
        return listOfSupportedActions.contains(MailListAction.STAR)
    }

    fun mailListItemClicked(mailListMailItemNew: MailListContentItemNew, activity: Activity, snackbarContainer: View) {
        mailListModuleAdapter.onMailListItemClick(mailListMailItemNew, folderType, activity, snackbarContainer)
    }

    fun trackLoadMore() =
        viewModelScope.launch(backgroundDispatcher) {
            trackerHelper.callTracker(
                accountId, MailListTrackerSections.LOAD_MORE_MAILS_CLICKED,
                "foldername=" + MailListTrackerHelper.folderTypeToPixelLabel(folderType, accountId)
            )
        }

    fun trackAttachmentClick() =
        viewModelScope.launch(backgroundDispatcher) {
            trackerHelper.callTracker(
                accountId,
                MailListTrackerSections.MAILLIST_ATTACHMENT_CLICK,
                "foldername=" + MailListTrackerHelper.folderTypeToPixelLabel(folderType, accountId)
            )
        }

    /**
     * Like the other MailModuleTrackerInterface calls here, nothing is sent when the tracker lacks
     * that interface.
     */
    fun trackItemStarClick(mailId: Long) =
        viewModelScope.launch(backgroundDispatcher) {
            if (trackerHelper is MailModuleTrackerInterface) {
                trackerHelper.trackMailAction(
                    MailListTrackerSections.MAILLIST_TOGGLE_STAR_INLINE,
                    folderType,
                    setOf(mailId),
                    accountId
                )
            }
        }

    fun trackTabSelected() =
        viewModelScope.launch(backgroundDispatcher) {
            if (trackerHelper is MailModuleTrackerInterface) {
                trackerHelper.onTabSelected()
            }
        }

    fun trackFolderManagementClick() =
        viewModelScope.launch(backgroundDispatcher) {
            trackerHelper.callTracker(
                accountId,
                MailListTrackerSections.MAILLIST_FOLDER_MANAGEMENT_CLICK
            )
        }

    fun trackDeleteBySwipe(mailId: Long) =
        viewModelScope.launch(backgroundDispatcher) {
            if (trackerHelper is MailModuleTrackerInterface) {
                trackerHelper.trackMailAction(
                    MailListTrackerSections.MAILLIST_DELETE_BY_SWIPE,
                    folderType,
                    setOf(mailId),
                    accountId
                )
            }
        }

    /**
     * Posts true only when both upsell features are on for the account and the adapter reports the
     * entry point available. An exception is reported as a handled crash and nothing is posted.
     */
    fun initSwipeToUpsellEntryPoint(accountId: Long) {
        viewModelScope.launch(backgroundDispatcher) {
            try {
                val isIapSwipe2UpsellEnabled = mailListModuleAdapter.isIAPUpsellFeatureActivatedForAccount(accountId)
                if(isIapSwipe2UpsellEnabled && mailListModuleAdapter.isSwipe2UpsellFeatureActivatedForAccount(accountId)) {
                    val isGMX = mailListModuleAdapter.isGMXCom(accountId)
                    _swipeToUpsellEntryPointReadyLiveData.postValue(mailListModuleAdapter.isEntryPointAvailableBlocking(isGMX))
                } else {
                    _swipeToUpsellEntryPointReadyLiveData.postValue(false)
                }
            } catch (e: Exception) {
                mailListModuleAdapter.submitHandledCrash(e, "Validating swipe2upsell entry point failed")
            }
        }
    }

    fun trackInboxAd(mailListItem: MailListItem, trackerType: TrackerType) {
        mailListModuleAdapter.track(mailListItem, trackerType)
    }

    fun trackVisibleTrustedMail(trustedMailData: TrackingData.TrustedMailData) {
        (trackerHelper as? MailModuleTrackerInterface)?.let { tracker ->
            tracker.trackingTrustedMail(
                trustedMailData.trustedLogoId,
                trustedMailData.trustedCheckId,
                MailListTrackerSections.MAILLIST_TRUSTED,
                folderType,
                accountId
            )
        }
    }

    fun isOneInboxFeatureActivatedForAccount(): Boolean {
        return mailListModuleAdapter.isOneInboxFeatureActivatedForAccount(accountId)
    }

    fun isSmartFolderApiEnabled(): Boolean {
        return mailListModuleAdapter.isSmartFolderApiEnabled()
    }

    fun isOneInboxEnabledAndActiveForAccount(): Boolean {
        return mailListModuleAdapter.isOneInboxEnabledAndActiveForAccount(accountId)
    }

    /**
     * Tracks the click with the number of new-mail senders, then opens the folder, then records
     * whether the folder is a smart inbox folder.
     */
    fun mailListFolderItemClicked(hostActivity: HostActivityApi, item: MailListFolderItem) {
        mailListModuleAdapter.trackMailListSmartCategory(
            OneInboxTrackerSections.MAIL_LIST_SMART_CATEGORY_CLICK,
            accountId,
            item.folderType,
            item.newMailsSenders.size
        )
        mailListModuleAdapter.onFolderSelected(
            hostActivity,
            accountId,
            Folder.withFolderId(item.folderId, item.isVirtual),
            item.folderType
        )
        mailListModuleAdapter.setComingFrom(hostActivity, FolderTypes.isSmartInboxFolderType(item.folderType))
    }

    /**
     * Loads a database candidate and takes it if nothing differs from the held message, or if the
     * display-count state allows it. With no held message and candidate X at counter 0, X is
     * taken, posted, and its counter becomes 1. On the next update in the same folder, X is taken
     * again but not posted, because both flags are now false and the counter is 1. A null
     * candidate with X held keeps X.
     */
    fun updatePclState(folderType: Int, accountId: Long) {
        val pclMessageCandidate = getPclMessageOrNull(folderType, accountId)
        val isValidToDisplayPclMessage = !shouldIgnoreDBPclMessage(pclMessageCandidate)
                || isValidStateForDisplayCounterIncrement()
        if (isValidToDisplayPclMessage) {
            pclMessage = pclMessageCandidate
        }
        if (isValidStateForDisplayCounterIncrement()) {
            _pclActionDelegateLiveData.postValue(pclMessage)
            // The increment sits inside the log string template, which is built before Timber.d is
            // called, so the counter rises even when nothing is logged.
            pclMessage?.let { Timber.d("isValidStateForDisplayCounterIncrement: displayed = ${++it.displayCounter}") }
        }
        isPclFolderChanged = false
        shouldIncreaseCountIfPclPresent = false
    }

    private fun getPclMessageOrNull(folderType: Int, accountId: Long): PCLMessage? {
        // Null when the folder type does not allow PCL or nothing is stored for the account.
        return if (BaseFolderHelper.isPclAllowedInFolder(folderType)) {
            val result = mailListModuleAdapter.loadMailListPclFromLocalDatabase(accountId)
            if (result.isPresent) result.value else null
        } else {
            null
        }
    }

    /**
     * True if a PCL message is already held and the database candidate is missing or a different one.
     */
    fun shouldIgnoreDBPclMessage(currentPclMessage: PCLMessage?): Boolean {
        pclMessage?.let { return it.id != currentPclMessage?.id }
        return false
    }

    /**
     * False with no held message; otherwise true after a real folder change, for a message never
     * displayed, or when a count was requested for the next update.
     */
    fun isValidStateForDisplayCounterIncrement(): Boolean {
        pclMessage?.let {
            return isPclFolderChanged
                    || it.displayCounter == 0
                    || shouldIncreaseCountIfPclPresent
        }
        return false
    }

    /**
     * True when the stored rotation equals the new one; the stored value changes only through
     * setDeviceRotation.
     */
    fun isDeviceRotation(newRotation: Int): Boolean {
        return deviceRotation == newRotation
    }

    fun increasePclDisplayCountNextTimeIfPresent() {
        shouldIncreaseCountIfPclPresent = true
    }

    fun setDeviceRotation(currentRotation: Int) {
        deviceRotation = currentRotation
    }

    /**
     * Clears the held message and removes it from the last update object, which is changed in
     * place and posted again.
     */
    fun onPCLClosed() {
        pclMessage = null
        _mailsUpdateLiveData.value?.apply {
            pclMessage = null
            _mailsUpdateLiveData.postValue(this)
        }
    }

    /**
     * Recomputes the PCL state on the background dispatcher; if a message is held afterwards, it
     * is written into the last update object, which is then reposted.
     */
    fun refreshPCl(folderType: Int, accountId: Long) {
        viewModelScope.launch(backgroundDispatcher) {
            updatePclState(folderType, accountId)

            Timber.d("isValidStateForDisplayCounterIncrement: call refreshPCl")
            pclMessage?.let {
                _mailsUpdateLiveData.value?.apply {
                    this.pclMessage = it
                    _mailsUpdateLiveData.postValue(this)
                }
            }
        }
    }

    fun isOneInboxPacsConfigured(): Boolean {
        return mailListModuleAdapter.isOneInboxPacsConfigured(accountId)
    }

    /**
     * Filters are stored under the current folder; setupFlows then restarts every collector so
     * that the mail queries use the new set.
     */
    fun changeFilter(filter: MailFilter, isActive: Boolean) {
        if (isActive) {
            filters.addFor(folder, filter)
        } else {
            filters.removeFor(folder, filter)
        }
        setupFlows(accountId, folder)
        mailModuleTracker?.setAccountAndFolderAndTrack(accountId, folder.folderId)
    }

    fun getFolder(folderType: Int): FolderEntity {
        return mailListRepo.getFolder(accountId, folderType)
    }

    fun onActionItemClicked(
        actionHandler: MailListMenuActionHandler,
        mailSelector: MailSelectorInterface,
        accountId: Long,
        folder: Folder,
        folderType: Int,
        item: MenuItem
    ): Boolean {
        return mailListModuleAdapter.onActionItemClicked(
            actionHandler,
            mailSelector,
            accountId,
            folder,
            folderType,
            item
        )
    }

    fun moveMessages(selectedIds: Set<Long>, targetFolderId: Long) {
        mailListModuleAdapter.moveMessages(selectedIds, targetFolderId)
    }

    fun setFilterMenuStatus(visible: Boolean) {
        _popupState.value = visible
    }

    fun onOneInboxChange(active: Boolean) {
        mailListModuleAdapter.onOneInboxChange(accountId, active)

        if (!active) {
            mailListModuleAdapter.setOneInboxOnBoardingDialogShown(accountId, false)
            setCategoriesHeaderLayoutIsExpanded(false)
        }
    }

    fun refreshMailList() {
        // Reposts the same update object; nothing happens before the first list arrives. Set on
        // the main thread, so that a newer list posted but not yet set is not replaced by it.
        viewModelScope.launch(Dispatchers.Main) { mailsUpdateLiveData.value?.let { _mailsUpdateLiveData.value = it } }
    }

    fun selectCorrectFolderInDrawer(parentFragment: Fragment, isOneInboxActive: Boolean) {
        mailListModuleAdapter.selectCorrectFolderInDrawer(parentFragment, accountId, isOneInboxActive)
    }

    fun shouldShowActivatePgpDialog(accountId: Long, pgpMail: Boolean?): Boolean {
        return pgpMail == true &&
            !mailListModuleAdapter.isPGPEnabled(accountId) &&
            mailListModuleAdapter.isPGPPossible(accountId)
    }

    fun shouldShowPgpOnDraftsNotSupported(pgpMail: Boolean?): Boolean {
        // Folder type 1 is the type collectFolder serves from the drafts repository.
        return pgpMail == true && folderType == 1
    }

    fun preloadAds(accountId: Long) {
        programmaticInboxAdLoaderWrapper.preloadAds(accountId)
    }

    /**
     * The unified account (-100) always uses the unified placement; otherwise the folder type
     * decides, and with no folder the inbox placement is used. The second value says whether the
     * folder holds inbox ads and is false when there is no folder.
     */
    suspend fun createAdConfiguration(folder: FolderRepresentation?, currentAccountId: Long): MailListAdConfiguration {
        val adPlacementLocation = when {
            -100L == currentAccountId -> AdPlacementLocation.MAILLIST_UNIFIED
            folder != null -> BaseFolderHelper.getAdPlacementForFolder(folder.type)
            else -> AdPlacementLocation.MAILLIST_INBOX_FOLDER
        }

        return MailListAdConfiguration(
            adPlacementLocation,
            folder?.let { mailListRepo.hasInboxAdsInFolder(folder.id) } ?: false
        )
    }

    /**
     * Smart inbox folder types never allow ads; types 3 and 5 allow them only when
     * areAdsAllowedInTrashOrSpam is set; all other types allow them. For type 3 with the flag off,
     * the result is false.
     */
    fun areAdsAllowedForSelectedFolder(folderType: Int) =
        (!FolderTypes.isSmartInboxFolderType(folderType)).and(
            areAdsAllowedInTrashOrSpam.or(
                !listOf(
                    3,
                    5
                ).contains(folderType)
            )
        )

    /**
     * True if any item is one of the five inbox-ad or placeholder classes; an empty list gives
     * false.
     */
    fun isListContainsAds(items: List<MailListItem>): Boolean {
        return items.any {
            when (it) {
                is MailListInboxAdItemNew -> true
                is MailListGoogleInboxAdItemNew -> true
                is MailListGoogleInboxAdItemPlaceholderNew -> true
                is MailListCriteoInboxAdItem -> true
                is MailListCriteoInboxAdItemPlaceholder -> true
                else -> false
            }
        }
    }

    fun cancelActiveNotifications() {
        // The two tags are passed to notificationCanceler as the exceptions to the cancellation.
        notificationCanceler.cancelAllNotificationExceptContainingTag("outbox_sync", "mail_quota_full")
    }
}
