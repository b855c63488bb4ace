/*
 * Turns mail-list navigation, refreshes and mail actions into tracker calls and pixels, all sent
 * through a wrapped Tracker. The navigation callbacks keep the last known account and folder, and
 * the tracking methods read that state. Two skip counters suppress repeated events after the main
 * fragment is destroyed while the orders folder is shown. Most label building runs on one
 * background thread, so repository and preference lookups stay off the caller and pixels go out in
 * the order they were submitted. When an account has no tracking permission, labels leave out
 * mail-specific details.
 */
package com.meltarix.portal.android.mail.tracking

import android.content.Context

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection
import com.meltarix.portal.android.mail.tracking.data.TrackingAccountInfo
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.database.orm.MailFolder
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.helper.FolderHelperWrapper
import com.meltarix.portal.newsletter.tracking.NewsletterTracker
import com.meltarix.portal.newsletter.tracking.NewsletterTrackerSections
import com.meltarix.portal.tracking.MailModuleTrackerInterface
import com.meltarix.portal.tracking.MailTrackerHelper
import com.meltarix.portal.tracking.MailTrackerSections
import com.meltarix.portal.tracking.TrackingModulePlugin
import com.meltarix.portal.ui.maillist.view.CategoryNavigationHelper

import java.util.concurrent.Executors

import timber.log.Timber

/**
 * Every Tracker method at the end of the class forwards unchanged to delegateTracker, and the
 * mail-specific methods send their labels through those same forwarding methods.
 */
class MailModuleTracker(
    private val delegateTracker: Tracker,
    private val trackerModulePlugin: TrackingModulePlugin,
    private val featureManager: FeatureManager,
    private val folderHelperWrapper: FolderHelperWrapper,
    private val categoryNavigationHelper: CategoryNavigationHelper,
    private val preferences: Preferences,
    private val folderRepository: FolderRepository,
    private val mailRepository: MailRepository,
    private val newsletterOriginTracker: NewsletterTracker.OriginTracker,
) : Tracker,
    MailModuleTrackerInterface {

    /**
     * Set to 2 only by onMainFragmentDestroyed, and each onReload uses up one. While it is still
     * 2, onNavigationToMailListFolder and onAccountChangeStarted apply the change themselves,
     * because the next two reloads will be ignored.
     */
    private var skipOnReloadCount = 0

    /**
     * Set to 1 by onMainFragmentDestroyed, so the next onTabSelected on the orders folder sends
     * nothing.
     */
    private var skipOnTabSelectedCount = 0

    /**
     * Cleared inside trackMailList's default branch on the executor thread, so only the first
     * non-smart-category list view is sent as MAILLIST_FIRST.
     */
    private var isFirstStart = true
    /**
     * Tasks run one at a time in submission order. A list-view pixel queued before a
     * pull-to-refresh pixel is therefore sent before it.
     */
    private val executor = Executors.newSingleThreadExecutor()

    companion object {
        // The same key is used by getMailCategoryLevel and by trackMailListSmartCategory.
        private const val LABEL_MAIL_CATEGORY = "mailcategory"
    }

    /**
     * Used as state for restoring correct tracking.
     */
    private var lastKnownAccountId: Long = -333L

    /**
     * Used as state for restoring correct tracking.
     */
    private var lastKnownFolderId: Long = -300L

    /**
     * Used as state for restoring correct tracking.
     */
    private var nextFolder: Long = -300L

    /**
     * Attribute to store click on smart header label
     */
    private var smartHeaderLabelFolderType: Int = -100

    /**
     * Both calls queue work on the executor in this order, so the list-view pixel always comes
     * before the refresh pixel.
     */
    override fun onPullToRefresh() {
        trackMailListForCurrentFolder()
        trackPullToRefresh()
    }

    /**
     * Only the orders folder checks the skip counter. After onMainFragmentDestroyed sets it to 1,
     * the first tab selection on orders only lowers it to 0, and the second one tracks.
     */
    override fun onTabSelected() {
        if (isOrders(lastKnownFolderId)) {
            if (skipOnTabSelectedCount > 0) {
                skipOnTabSelectedCount--
            } else {
                trackMailListForCurrentFolder()
            }
        } else {
            trackMailListForCurrentFolder()
        }
    }

    /**
     * The smart header check runs first so a recorded click is cleared even when the orders folder
     * then returns early. The orders folder is never tracked from here.
     */
    fun onResumeMailList() {
        if (userMovedViaSmartHeaderLabel()) return
        if (isOrders(lastKnownFolderId)) return
        trackMailListForCurrentFolder()
    }

    /**
     * Either branch sends exactly one list-view pixel. A different folder id is stored first so
     * that the pixel describes the new folder.
     */
    fun onResumeOrders(folderId: Long) {
        if (lastKnownFolderId != folderId) {
            onFolderChange(folderId)
        } else {
            trackMailListForCurrentFolder()
        }
    }

    fun onMailFiltersApplied() {
        trackMailListForCurrentFolder()
    }

    /**
     * Each ignored reload uses up one count and leaves the account and folder state unchanged.
     */
    override fun onReload(accId: Long, folderId: Long) {
        if (skipOnReloadCount > 0) {
            skipOnReloadCount--
            return
        }

        // -333 means no account is known yet
        val isAccountSame = lastKnownAccountId == -333L ||
            lastKnownAccountId == accId
        // Example: with account 5 known, a reload for account 7 counts as an account change. On
        // the very first reload (-333), any account counts as the same one and goes to
        // detectFolderChange.
        val hasAccountChanged = !isAccountSame

        // This must be assigned before onAccountChanged, which reads lastKnownAccountId instead of
        // taking accId.
        lastKnownAccountId = accId
        if (hasAccountChanged) {
            // The folder is stored without tracking so the account change produces a single
            // list-view pixel, sent from onAccountChanged.
            onFolderChange(toId = folderId, isTracked = false)
            onAccountChanged(folderId)
        } else {
            detectFolderChange(folderId)
        }
    }

    /**
     * The folder type is looked up here on the calling thread. The account comes from the stored
     * field, so callers update lastKnownAccountId first.
     */
    private fun onAccountChanged(folderId: Long) {
        trackMailList(
            folderId = folderId,
            folderType = folderTypeById(folderId),
            accountId = lastKnownAccountId,
        )
    }

    /**
     * Tracks a folder change only when a previous folder is known and differs from the new one.
     */
    private fun detectFolderChange(toFolderId: Long) {
        // Example: the first reload after start (folder -300) only stores the id, and a reload for
        // the same folder also only stores it. Only a move between two known, different folders is
        // tracked.
        if (lastKnownFolderId != -300L &&
            toFolderId != lastKnownFolderId
        ) {
            onFolderChange(toFolderId)
        } else {
            lastKnownFolderId = toFolderId
        }
    }

    /**
     * A null id is stored as -300. The change is applied and tracked only while both pending
     * reloads are still being ignored.
     */
    fun onNavigationToMailListFolder(folderId: Long?) {
        nextFolder = folderId ?: -300L
        if (skipOnReloadCount == 2) {
            onFolderChange(toId = nextFolder)
        }
    }

    fun onAccountChangeStarted(newAccountId: Long) {
        // Outside the window opened by onMainFragmentDestroyed this does nothing, and onReload
        // handles the account change instead.
        if (skipOnReloadCount != 2) return
        lastKnownAccountId = newAccountId
        // -100 is the virtual "all accounts" account, -200 its smart inbox folder
        if (newAccountId == -100L) {
            onFolderChange(
                toId = -200L,
                isTracked = false,
            )
            onAccountChanged(-200L)
        } else {
            // A null result leaves the folder unchanged and tracks nothing, although the account
            // id has already been replaced.
            val folderId = folderRepository.getFolderId(newAccountId, 0)
            if (folderId != null) {
                val folderIdLong = folderId.toLong()
                onFolderChange(
                    toId = folderIdLong,
                    isTracked = false,
                )
                onAccountChanged(folderIdLong)
            }
        }
    }

    /**
     * The counters are armed only when the current folder is orders, since onTabSelected and
     * onReload then skip the events that follow.
     */
    fun onMainFragmentDestroyed() {
        if (isOrders(lastKnownFolderId)) {
            skipOnTabSelectedCount = 1
            skipOnReloadCount = 2
        }
    }

    /**
     * The stored type is used by the next onResumeMailList and is cleared there.
     */
    fun onSmartHeaderClicked(folderType: Int) {
        smartHeaderLabelFolderType = folderType
    }

    /**
     * Returns true when the current folder type differs from the clicked label's type, and -100
     * means no click was recorded. Because the value is reset on every call, one click affects
     * only one resume. Example: clicked type 10 with the current folder type 12 gives true, so
     * that resume is not tracked.
     */
    private fun userMovedViaSmartHeaderLabel(): Boolean {
        if (smartHeaderLabelFolderType == -100) return false
        val moved = folderTypeById(lastKnownFolderId) != smartHeaderLabelFolderType
        smartHeaderLabelFolderType = -100
        return moved
    }

    /**
     * The folder type is resolved on the calling thread, while account info and counts are read
     * later on the executor.
     */
    private fun trackMailListForCurrentFolder() {
        trackMailList(
            folderId = lastKnownFolderId,
            folderType = folderTypeById(lastKnownFolderId),
            accountId = lastKnownAccountId,
        )
    }

    /**
     * Type 11 is the one treated as orders; trackMailList and the label helpers report the same
     * type as "tnt".
     */
    private fun isOrders(folderId: Long): Boolean {
        return folderTypeById(folderId) == 11
    }

    private fun folderTypeById(folderId: Long): Int {
        return folderHelperWrapper.getFolderServiceType(folderId)
    }

    /**
     * The id is stored before tracking because trackMailListForCurrentFolder reads
     * lastKnownFolderId.
     */
    private fun onFolderChange(toId: Long, isTracked: Boolean = true) {
        lastKnownFolderId = toId
        if (isTracked) {
            trackMailListForCurrentFolder()
        }
    }

    private fun trackPullToRefresh() {
        // Type and account are read before submitting, so later navigation cannot change what this
        // refresh reports.
        val folderType = folderTypeById(lastKnownFolderId)
        val accountId = lastKnownAccountId
        executor.submit {
            // Example: a smart-inbox folder gives "smartcategory=<label>", and any other folder
            // gives "foldername=<label>".
            val key = if (FolderTypes.isSmartInboxFolderType(folderType)) {
                "smartcategory="
            } else {
                "foldername="
            }
            val requestedFolderLabel = MailTrackerHelper.folderTypeToPixelLabel(folderType, accountId)
            callTracker(accountId, MailTrackerSections.MAILLIST_PULL_TO_REFRESH, "$key$requestedFolderLabel")
        }
    }

    /**
     * Tracks MailList.
     */
    fun trackMailList(folderId: Long, folderType: Int, accountId: Long) {
        // Account info, feature state and the folder row are all read on the executor thread, not
        // on the caller's.
        executor.submit {
            val trackingAccountInfo = trackerModulePlugin.getTrackingAccountInfo(accountId)
            // A missing account info, missing permissions or disallowed TGP tracking all count as
            // opted out.
            val isOptedOut = trackingAccountInfo?.trackingPermissions == null ||
                !trackingAccountInfo.trackingPermissions.isTGPTrackingAllowed
            val oneInboxEnabled = featureManager.isFeatureActivatedForAccount(accountId, FeatureEnum.ONE_INBOX)
            val mailFolder = folderRepository.getMailFolder(folderId)
            // Example: with 3 unread of 20 messages and tracking allowed, this becomes
            // "&unreadtotalcount=3|20". When opted out it is empty.
            val unreadAndCountLabel = if (!isOptedOut) "&" + createUnreadAndTotalCountLabel(folder = mailFolder) else ""
            // The four smart-category types go through callTracker with SMART_INBOX_CATEGORY_SHOWN
            // and an optional uivariant suffix. Every other type goes through submitPixel instead.
            when (folderType) {
                10 -> {
                    callTracker(
                        accountId,
                        MailTrackerSections.SMART_INBOX_CATEGORY_SHOWN,
                        "smartcategory=newsletter$unreadAndCountLabel" +
                            getOneInboxCategoryNavigationUIVariant(mailFolder, oneInboxEnabled, accountId),
                    )
                }

                11 -> {
                    callTracker(
                        accountId,
                        MailTrackerSections.SMART_INBOX_CATEGORY_SHOWN,
                        "smartcategory=tnt$unreadAndCountLabel" +
                            getOneInboxCategoryNavigationUIVariant(mailFolder, oneInboxEnabled, accountId),
                    )
                }

                12 -> {
                    // The same folder type 12 is reported as oneinbox when the ONE_INBOX feature
                    // is active for the account.
                    val key = if (oneInboxEnabled) "smartcategory=oneinbox" else "smartcategory=general"
                    callTracker(
                        accountId,
                        MailTrackerSections.SMART_INBOX_CATEGORY_SHOWN,
                        key + unreadAndCountLabel +
                            getOneInboxCategoryNavigationUIVariant(mailFolder, oneInboxEnabled, accountId),
                    )
                }

                14 -> {
                    callTracker(
                        accountId,
                        MailTrackerSections.SMART_INBOX_CATEGORY_SHOWN,
                        "smartcategory=socialmedia$unreadAndCountLabel" +
                            getOneInboxCategoryNavigationUIVariant(mailFolder, oneInboxEnabled, accountId),
                    )
                }

                else -> {
                    // Smart-category views never reach this branch, so they do not use up the
                    // first-start flag.
                    val trackerSection = if (this.isFirstStart) {
                        this.isFirstStart = false
                        MailTrackerSections.MAILLIST_FIRST
                    } else {
                        MailTrackerSections.MAILLIST
                    }
                    submitPixel(
                        accountId,
                        trackerSection,
                        "foldername=" + MailTrackerHelper.folderTypeToPixelLabel(folderType, accountId) +
                            unreadAndCountLabel,
                    )
                }
            }
        }
    }

    /**
     * Runs on the calling thread. Clicks in the virtual all-accounts view (-100) and clicks on
     * non-smart-inbox folders are ignored.
     */
    fun trackVirtualFolderClick(folderId: Long, accountId: Long) {
        if (accountId == -100L) {
            return
        }
        val folderType = folderTypeById(folderId)
        if (!FolderTypes.isSmartInboxFolderType(folderType)) {
            return
        }

        val oneInboxEnabled = featureManager.isFeatureActivatedForAccount(accountId, FeatureEnum.ONE_INBOX)
        // Any smart-inbox type other than these four makes the when expression throw.
        val category = when (folderType) {
            10 -> {
                // Recording the newsletter origin is a side effect that happens before the label
                // is built.
                newsletterOriginTracker.setOrigin(NewsletterTrackerSections.NewsletterEntryPaths.NAV_DRAWER)
                "newsletter"
            }

            11 -> "tnt"
            12 -> if (oneInboxEnabled) "oneinbox" else "general"
            14 -> "socialmedia"
            else -> throw IllegalArgumentException("Unexpected folderType: $folderType")
        }
        // Example: a newsletter click with NEWSLETTER_WEB_VIEW active sends
        // "smartcategory=newsletter&uivariant=NLWV".
        var label = "smartcategory=$category"
        label += createNewsletterWebviewLabelOrEmpty(accountId, folderType)
        callTracker(accountId, MailTrackerSections.VIRTUAL_FOLDER_NAVIGATION_DRAWER_CLICK, label)
    }

    /**
     * Track a single mail action in the context of a smart inbox category.
     *
     * @param trackerSection the tracking section.
     * @param folderType the folder type where the mail was located before tracking.
     * @param mailId the id of the mail the action was performed on.
     */
    @JvmOverloads
    fun trackSingleMailAction(
        trackerSection: HostTrackerSection,
        folderType: Int,
        mailId: Long,
        accountId: Long,
        additionalLabels: String = "",
    ) {
        // Wrapping the id in a one-element set lets getFirstMailId return it, so the mail's
        // details get looked up.
        trackMailAction(trackerSection, folderType, setOf(mailId), accountId, additionalLabels)
    }

    /**
     * Track a mail action in the context of a smart inbox category.
     *
     * @param trackerSection the tracking section.
     * @param folderType the folder type where the mail was located before tracking.
     * @param mailIds the ids of all mails the action was performed on.
     * @param accountId the id of the account, where the mails are located.
     */
    override fun trackMailAction(
        trackerSection: HostTrackerSection,
        folderType: Int,
        mailIds: Set<Long>,
        accountId: Long,
    ) {
        // An empty string adds nothing to the label, because getQuerifiedAdditionalLabels returns
        // blank input unchanged.
        trackMailAction(trackerSection, folderType, mailIds, accountId, "")
    }

    /**
     * Track a mail action in the context of a smart inbox category with additional labels.
     *
     * @param trackerSection the tracking section.
     * @param folderType the folder type where the mail was located before tracking.
     * @param mailIds the ids of all mails the action was performed on.
     * @param accountId the id of the account, where the mails are located.
     * @param additionalLabels street label format with additional labels to track along with other labels.
     */
    override fun trackMailAction(
        trackerSection: HostTrackerSection,
        folderType: Int,
        mailIds: Set<Long>,
        accountId: Long,
        additionalLabels: String,
    ) {
        // Count and id are taken before submitting, and the mail is looked up only when exactly
        // one id was given.
        val mailCount = mailIds.size
        val mailId = getFirstMailId(mailIds)
        executor.submit {
            val labels = getQuerifiedAdditionalLabels(additionalLabels)
            val trackingAccountInfo = trackerModulePlugin.getTrackingAccountInfo(accountId)
            val isOptedOut = trackingAccountInfo?.trackingPermissions == null ||
                !trackingAccountInfo.trackingPermissions.isTGPTrackingAllowed
            val oneInboxEnabled = featureManager.isFeatureActivatedForAccount(accountId, FeatureEnum.ONE_INBOX)
            // With no single mail, every mail-dependent part below turns into an empty string.
            val mail = mailId?.let { mailRepository.getMail(mailId) }
            // Example: type 11, one unread mail, tracking allowed gives
            // "foldername=<label>&smartcategory=tnt&mailcategory=...&status=unread&mailid=<hash>&mailinternaldate=...&count=1".
            // When opted out, status and count remain but category, hash and date are dropped.
            submitPixel(
                accountId,
                trackerSection,
                "foldername=" + MailTrackerHelper.folderTypeToPixelLabel(folderType, accountId) +
                    getSmartCategoryLabel(folderType, oneInboxEnabled) +
                    getMailCategoryLevel(mail, isOptedOut) +
                    getUnreadLabel(mail) +
                    getHashedIdLabel(mail, isOptedOut) +
                    getInternalDate(mail, isOptedOut) +
                    "&count=$mailCount" +
                    labels,
            )
        }
    }

    private fun getInternalDate(
        mail: Mail?,
        isOptedOut: Boolean,
    ): String {
        // Empty unless a mail was found and the account is not opted out.
        return if (mail == null) {
            ""
        } else {
            if (!isOptedOut) "&mailinternaldate=${mail.internalDate}" else ""
        }
    }

    private fun getHashedIdLabel(
        mail: Mail?,
        isOptedOut: Boolean,
    ): String {
        // The hashed uid is added only for a found mail and an account that is not opted out.
        return if (mail == null) {
            ""
        } else {
            if (!isOptedOut) "&mailid=${createHashedMailId(mail.uid)}" else ""
        }
    }

    /**
     * Read state is not withheld for opted-out accounts, unlike the other mail details.
     */
    private fun getUnreadLabel(mail: Mail?): String {
        return if (mail != null) {
            "&status=${createReadUnreadLabel(mail.isUnread)}"
        } else {
            ""
        }
    }

    private fun getMailCategoryLevel(
        mail: Mail?,
        isOptedOut: Boolean,
    ): String {
        // The category list may be empty, which still produces "&mailcategory=".
        return if (mail == null) {
            ""
        } else {
            if (!isOptedOut) "&$LABEL_MAIL_CATEGORY=" + createMailCategoryLabel(mail) else ""
        }
    }

    /**
     * Example: "x=1" becomes "&x=1", while "&x=1" and any blank string are returned as they are.
     */
    private fun getQuerifiedAdditionalLabels(additionalLabels: String) =
        if (!additionalLabels.startsWith("&") && !additionalLabels.isBlank()) {
            "&$additionalLabels"
        } else {
            additionalLabels
        }

    /**
     * Both an empty set and a set with several ids give null, so no mail details are added.
     */
    private fun getFirstMailId(mailIds: Set<Long>): Long? =
        if (mailIds.size == 1) {
            mailIds.firstOrNull()
        } else {
            null
        }

    /**
     * Unlike trackMailList, this reads account info and sends on the calling thread, and it always
     * labels the category as oneinbox.
     */
    fun trackMailListSmartCategory(trackerSection: HostTrackerSection, accountId: Long, clickedFolderType: Int, mailCount: Int) {
        val trackingAccountInfo = trackerModulePlugin.getTrackingAccountInfo(accountId)
        val isOptedOut = trackingAccountInfo?.trackingPermissions == null ||
            !trackingAccountInfo.trackingPermissions.isTGPTrackingAllowed
        val mailCategory = if (!isOptedOut) {
            "&$LABEL_MAIL_CATEGORY=" + MailTrackerHelper.folderTypeToPixelLabel(clickedFolderType, accountId)
        } else {
            ""
        }

        callTracker(
            accountId,
            trackerSection,
            "smartcategory=oneinbox$mailCategory" +
                "&count=$mailCount" +
                createNewsletterWebviewLabelOrEmpty(accountId, clickedFolderType),
        )
    }

    /**
     * The suffix is added only for folder type 10 with the NEWSLETTER_WEB_VIEW feature active for
     * the account.
     */
    private fun createNewsletterWebviewLabelOrEmpty(accountId: Long, folderType: Int) =
        if (folderType == 10 &&
            featureManager.isFeatureActivatedForAccount(accountId, FeatureEnum.NEWSLETTER_WEB_VIEW)
        ) {
            "&uivariant=NLWV"
        } else {
            ""
        }

    /**
     * Example: a newsletter that is also important gives "newsletter|important", and a mail with
     * no flags gives an empty string.
     */
    private fun createMailCategoryLabel(mail: Mail): String {
        val categories = mutableListOf<String>()
        if (mail.isNewsletter) {
            categories.add("newsletter")
        }
        if (mail.isShoppingMail) {
            categories.add("tnt")
        }
        if (mail.isSocialMediaMail) {
            categories.add("socialmedia")
        }
        if (mail.isDatingMail) {
            categories.add("dating")
        }
        if (mail.isImportantMail) {
            categories.add("important")
        }
        return categories.joinToString(
            separator = "|",
            prefix = "",
            postfix = "",
        )
    }

    private fun createHashedMailId(mailUid: String): String {
        // Only the part after the last "/" is hashed, and a uid without "/" is hashed whole.
        return mailUid.substringAfterLast(delimiter = "/").hash(Algorithm.SHA1)
    }

    private fun createUnreadAndTotalCountLabel(folder: MailFolder?): String {
        // Missing or negative counts become 0, so a null folder gives "unreadtotalcount=0|0".
        val count = folder?.messageCount?.takeIf { it >= 0 } ?: 0
        val unread = folder?.unreadCount?.takeIf { it >= 0 } ?: 0

        return "unreadtotalcount=$unread|$count"
    }

    override fun trackingTrustedMail(
        trustedLogoId: String,
        trustedSenderCheckId: String,
        section: HostTrackerSection,
        folderType: Int,
        accountId: Long,
    ) {
        // The work is queued so that account lookup and enrichment run off the calling thread.
        executor.submit {
            performTrustedMailTracking(trustedLogoId, trustedSenderCheckId, section, folderType, accountId)
        }
    }

    private fun performTrustedMailTracking(
        trustedLogoId: String,
        trustedSenderCheckId: String,
        section: HostTrackerSection,
        folderType: Int,
        accountId: Long,
    ) {
        var trustedLogoIdInternal = trustedLogoId
        var trustedSenderCheckIdInternal = trustedSenderCheckId
        try {
            // Nothing is sent unless both ids are non-blank.
            if (trustedLogoIdInternal.isNotBlank() && trustedSenderCheckIdInternal.isNotBlank()) {
                val trackingAccountInfo = trackerModulePlugin.getTrackingAccountInfo(accountId)
                val isOptedOut = trackingAccountInfo?.trackingPermissions == null ||
                    !trackingAccountInfo.trackingPermissions.isTGPTrackingAllowed
                // Opted-out accounts still send a pixel, but with empty values: "uuid=&cid="
                // before enrichment.
                if (isOptedOut) {
                    trustedLogoIdInternal = ""
                    trustedSenderCheckIdInternal = ""
                }
                val labels = "uuid=$trustedLogoIdInternal&cid=$trustedSenderCheckIdInternal"
                val enrichedLabels = trackerModulePlugin.enrichTrustedMailTrackingParameters(folderType, accountId, labels)
                submitPixel(section, enrichedLabels)
            }
        } catch (exception: Exception) {
            // Errors from lookup, enrichment or submission are logged as a warning and do not
            // leave this task.
            Timber.w(exception, "Exception while calling tracker.")
        }
    }

    /**
     * Empty unless ONE_INBOX is active. Otherwise the variant is "inlinenav_closed",
     * "inlinenav_open", or "inlinenav_open|newbadge" when the folder's new label is visible.
     */
    private fun getOneInboxCategoryNavigationUIVariant(folder: MailFolder?, oneInboxEnabled: Boolean, accountId: Long) =
        if (oneInboxEnabled) {
            val account = preferences.getAccount(accountId)
            val variant = when {
                // A missing account counts as collapsed navigation.
                account?.isCategoryNavigationExpanded == true -> {
                    if (folder != null && categoryNavigationHelper.getNewLabelVisibility(folder.id)) {
                        "inlinenav_open|newbadge"
                    } else {
                        "inlinenav_open"
                    }
                }

                else -> {
                    "inlinenav_closed"
                }
            }

            "&uivariant=$variant"
        } else {
            ""
        }

    /**
     * Replaces both stored ids without tracking, so the next tracked event reports this account
     * and folder.
     */
    override fun setAccountAndFolder(accountId: Long, folderId: Long) {
        this.lastKnownAccountId = accountId
        this.lastKnownFolderId = folderId
    }

    override fun setAccountAndFolderAndTrack(accountId: Long, folderId: Long) {
        setAccountAndFolder(accountId, folderId)
        // Sends one list-view pixel for the folder that was just set.
        trackMailListForCurrentFolder()
    }

    private fun createReadUnreadLabel(isUnread: Boolean): String {
        if (isUnread) {
            return "unread"
        }
        return "read"
    }

    /**
     * The leading "&" is there because this text follows the foldername value in trackMailAction.
     */
    private fun getSmartCategoryLabel(folderType: Int, oneInboxEnabled: Boolean) =
        when (folderType) {
            12 -> {
                if (oneInboxEnabled) {
                    "&smartcategory=oneinbox"
                } else {
                    "&smartcategory=general"
                }
            }

            10 -> "&smartcategory=newsletter"
            11 -> "&smartcategory=tnt"
            14 -> "&smartcategory=socialmedia"
            else -> ""
        }

    /**
     * These overrides forward unchanged to delegateTracker, and the tracking methods above reach
     * the delegate through them.
     */
    override fun callAccountIndependentTracker(trackerSection: HostTrackerSection) {
        delegateTracker.callAccountIndependentTracker(trackerSection)
    }

    override fun callAccountIndependentTracker(trackerSection: HostTrackerSection, label: String) {
        delegateTracker.callAccountIndependentTracker(trackerSection, label)
    }

    override fun callIndexPixel(context: Context) {
        delegateTracker.callIndexPixel(context)
    }

    override fun callTracker(accountId: Long, trackerSection: HostTrackerSection) {
        delegateTracker.callTracker(accountId, trackerSection)
    }

    override fun callTracker(accountId: Long, trackerSection: HostTrackerSection, label: String) {
        delegateTracker.callTracker(accountId, trackerSection, label)
    }

    override fun callTracker(
        trackingAccountInfo: TrackingAccountInfo?,
        trackerSection: HostTrackerSection,
        label: String,
    ) {
        delegateTracker.callTracker(trackingAccountInfo, trackerSection, label)
    }

    override fun submitPixel(accountId: Long, trackerSection: HostTrackerSection, label: String) {
        delegateTracker.submitPixel(accountId, trackerSection, label)
    }

    override fun submitPixel(trackerSection: HostTrackerSection, label: String) {
        delegateTracker.submitPixel(trackerSection, label)
    }

    override fun trackCustomUrl(url: String) {
        delegateTracker.trackCustomUrl(url)
    }
}
