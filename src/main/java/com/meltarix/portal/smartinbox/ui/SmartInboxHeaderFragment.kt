/*
 * Base for smart-view header fragments. It reads folder type, mail id and account id from the
 * arguments, sends label taps to tracking and to the parent fragment, and counts each time the
 * header is shown. onCreate requires the parent fragment to implement SmartInboxHeaderCallback,
 * injects dependencies and asks the view model to check the account's smart-inbox permission.
 * onViewCreated then observes that permission and disables the label when it is refused.
 * onPageVisible and onPageInvisible mark the start and end of a visible span, and one shown event
 * is tracked per span.
 */
package com.meltarix.portal.smartinbox.ui

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.newsletter.tracking.NewsletterTracker
import com.meltarix.portal.newsletter.tracking.NewsletterTrackerSections
import com.meltarix.portal.smartinbox.SmartHeaderType
import com.meltarix.portal.smartinbox.SmartInboxViewCounter
import com.meltarix.portal.smartinbox.newsletter.teaser.NewsletterTeaserSmartViewFragment
import com.meltarix.portal.tracking.MailTrackerSections
import com.meltarix.portal.ui.maildetails.SmartInboxViewTrackingCallback

import de.web.mobile.android.mail.R

import javax.inject.Inject

/**
 * Base class for the header shown in smart views; it implements the UI tracking callback.
 */
abstract class SmartInboxHeaderFragment(
    protected val pixelSmartCategoryName: String,
    contentLayoutId: Int
) : Fragment(contentLayoutId), SmartInboxViewTrackingCallback {

    private lateinit var smartInboxHeaderViewModel: SmartInboxHeaderViewModel

    @Inject
    internal lateinit var viewModelFactory: SmartInboxHeaderViewModelFactory

    @Inject
    internal lateinit var newsletterOriginTracker: NewsletterTracker.OriginTracker

    @Inject
    internal lateinit var tracker: MailModuleTracker

    @Inject
    internal lateinit var counter: SmartInboxViewCounter

    /**
     * View to keep a reference for making label clickable for smart views.
     */
    protected var smartInboxHeaderView: SmartInboxHeaderView? = null

    protected var folderType = 0
    /**
     * Stays at INVALID_ACCOUNT_ID when no arguments were supplied.
     */
    protected var accountId: Long = INVALID_ACCOUNT_ID
    protected var mailId: Long = -1

    /**
     * Controls if the fragment is displayed on screen or not to allow/deny tracking.
     */
    private var isDisplayed = false

    protected lateinit var smartInboxHeaderCallback: SmartInboxHeaderCallback

    /**
     * Sent as smartdisplaytype in the shown-tracking parameters; subclasses may overwrite it in
     * their onCreate.
     */
    protected var pixelSmartDisplayTypeName = "category"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fails with IllegalArgumentException when the parent fragment is missing or does not
        // implement the callback.
        require(parentFragment is SmartInboxHeaderCallback) {
            "Parent has to implement ${SmartInboxHeaderCallback::class.qualifiedName}"
        }

        smartInboxHeaderCallback = parentFragment as SmartInboxHeaderCallback

        ComponentProvider.getApplicationComponent().inject(this)

        // Must follow the injection above, because viewModelFactory is lateinit.
        smartInboxHeaderViewModel =
            ViewModelProvider(this, viewModelFactory)[SmartInboxHeaderViewModel::class.java]

        val arguments = arguments

        // Without arguments the field defaults stay, and no permission check is requested.
        if (arguments != null) {
            folderType = arguments.getInt(FOLDER_TYPE_KEY)
            mailId = arguments.getLong(MAIL_ID_KEY)
            accountId = arguments.getLong(ACCOUNT_ID_KEY)
            smartInboxHeaderViewModel.checkSIPermission(accountId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout may lack this view; then no click listener or permission observer is
        // attached, and the stored reference is null.
        val smartInboxHeaderView = view.findViewById<SmartInboxHeaderView?>(R.id.smartInboxHeaderView)
        smartInboxHeaderView?.apply {
            setOnLabelClickListener {
                // Computed on each tap from the current folder type and account.
                val valueForTracking = smartInboxHeaderViewModel.getTrackingLabelForNewsletterWebview(folderType, accountId)
                // 10 is the newsletter folder type
                if (folderType == 10) {
                    newsletterOriginTracker.setOrigin(NewsletterTrackerSections.NewsletterEntryPaths.SMARTSERVICE_HEADER)
                }
                tracker.trackSingleMailAction(MailTrackerSections.SMART_SERVICE_CATEGORY_CLICK, folderType, mailId, accountId, valueForTracking)
                tracker.onSmartHeaderClicked(folderType)
                onLabelClicked()
            }
            // Observed with the view lifecycle, so updates stop after onDestroyView. A false value
            // disables the label; a true value leaves it unchanged.
            smartInboxHeaderViewModel.isSIPermissionsGivenLiveData().observe(viewLifecycleOwner) {
                if (!it) {
                    this.disableLabel()
                }
            }
        }
        this.smartInboxHeaderView = smartInboxHeaderView
    }

    private fun onLabelClicked() {
        // The teaser subclass is reported by its category name instead of by folder type.
        if (this !is NewsletterTeaserSmartViewFragment) {
            smartInboxHeaderCallback.onLabelClicked(folderType)
        } else {
            smartInboxHeaderCallback.onNewsletterTeaserClicked(pixelSmartCategoryName)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the view reference so it is not kept after the view is destroyed.
        smartInboxHeaderView = null
    }

    /**
     * @see SmartInboxViewTrackingCallback.onPageVisible
     */
    override fun onPageVisible() {
        // Repeated visible calls with no onPageInvisible between them track nothing more; the next
        // visible call after an invisible one tracks again.
        if (!isDisplayed) {
            isDisplayed = true
            trackSmartHeaderShown()
        }
    }

    /**
     * @see SmartInboxViewTrackingCallback.onPageInvisible
     */
    override fun onPageInvisible() {
        isDisplayed = false
    }

    /**
     * Tracks that a Smart Header is shown and counts the view.
     */
    private fun trackSmartHeaderShown() {
        // With the default display type this gives "smartdisplaytype=category&smartlogo=0".
        val params = "smartdisplaytype=$pixelSmartDisplayTypeName&smartlogo=0"
        tracker.trackSingleMailAction(MailTrackerSections.SMART_SERVICE_SHOWN, folderType, mailId, accountId, params)
        // For example, folder type 10 counts as NEWSLETTER, while unknown types, including the
        // default 0, count as NONE.
        counter.increment(getSmartInboxMailType(folderType))
    }

    private fun getSmartInboxMailType(folderType: Int) = when (folderType) {
        10 -> SmartHeaderType.NEWSLETTER
        11 -> SmartHeaderType.TNT
        14 -> SmartHeaderType.SOCIAL_MEDIA
        else -> SmartHeaderType.NONE
    }

    companion object {
        /**
         * Result code for a click on a smart inbox category.
         */
        const val SMART_INBOX_CATEGORY_CLICK_RESULT_CODE = 6903

        const val FOLDER_TYPE_KEY = "folderType"
        const val MAIL_ID_KEY = "mailId"
        const val ACCOUNT_ID_KEY = "accountId"
        /**
         * Default for accountId until arguments supply one; it has the same value as the
         * newsletter fragment's constant of the same name.
         */
        const val INVALID_ACCOUNT_ID = -42L
    }
}
