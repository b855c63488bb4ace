/*
 * Shows the newsletter smart-view header, with an unsubscribe action link that appears only when
 * the account id is valid, an unsubscribe value is present and the newsletter smart-view feature
 * is active for the account. Taps on the link go to the parent fragment through
 * NewsletterSmartViewCallback.
 */
package com.meltarix.portal.smartinbox.newsletter

import android.os.Bundle

import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.smartinbox.ui.ActionableSmartInboxHeaderFragment

import de.web.mobile.android.mail.R

import javax.inject.Inject

class NewsletterSmartViewFragment : ActionableSmartInboxHeaderFragment(
    pixelSmartCategoryName = "newsletter",
    contentLayoutId = R.layout.newsletter_smart_view_fragment,
    actionLinkText = R.string.mail_view_unsubscribe_dialog_title
) {

    @Inject
    internal lateinit var featureManager: FeatureManager

    /**
     * Null when the argument was stored as null or is missing; a null or blank value hides the
     * action link.
     */
    private var unsubscribeUrl: String? = ""
    private lateinit var newsletterSmartViewCallback: NewsletterSmartViewCallback

    companion object {
        const val INVALID_ACCOUNT_ID = -42L
        private const val UNSUBSCRIBE_URI_KEY = "unsubsribe_uri"

        /**
         * Folder type, mail id and account id go under the shared base keys, so the base onCreate
         * reads them before this class reads the unsubscribe value.
         */
        fun newInstance(
            folderType: Int,
            mailId: Long,
            accountId: Long,
            newsletterUnsubscribeUri: String?
        ): NewsletterSmartViewFragment {
            val bundle = Bundle()
            bundle.putInt(FOLDER_TYPE_KEY, folderType)
            bundle.putLong(MAIL_ID_KEY, mailId)
            bundle.putLong(ACCOUNT_ID_KEY, accountId)
            bundle.putString(UNSUBSCRIBE_URI_KEY, newsletterUnsubscribeUri)
            val fragment = NewsletterSmartViewFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ComponentProvider.getApplicationComponent().inject(this)
        // Throws ClassCastException unless the parent fragment implements
        // NewsletterSmartViewCallback.
        newsletterSmartViewCallback = parentFragment as NewsletterSmartViewCallback

        arguments?.let {
            unsubscribeUrl = it.getString(UNSUBSCRIBE_URI_KEY)
        }

        // Must come after the arguments are read, because the visibility check needs
        // unsubscribeUrl and the accountId that super.onCreate reads.
        if (!isActionLinkVisible()) pixelSmartDisplayTypeName = "category"
    }

    override fun isActionLinkVisible(): Boolean {
        return accountId != INVALID_ACCOUNT_ID && !unsubscribeUrl.isNullOrBlank() &&
            featureManager.isFeatureActivatedForAccount(accountId, FeatureEnum.NEWSLETTER_SMART_VIEW)
    }

    override fun onActionLinkClicked() {
        newsletterSmartViewCallback.askForUnsubscribeConsent()
    }

    /**
     * Checks the NEWSLETTER_CATEGORY flag, not the NEWSLETTER_SMART_VIEW flag that visibility
     * checks.
     */
    override fun isActionLinkClickable(): Boolean {
        return featureManager.isFeatureActivatedForAccount(accountId, FeatureEnum.NEWSLETTER_CATEGORY)
    }

    interface NewsletterSmartViewCallback {
        fun askForUnsubscribeConsent()
    }
}
