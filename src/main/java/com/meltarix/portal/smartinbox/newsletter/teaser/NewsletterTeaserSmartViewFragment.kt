/*
 * Shows the newsletter-teaser smart-view header. It uses the same layout as the newsletter smart
 * view, but with teaser action text and "newsletter_teaser" as its tracking category. newInstance
 * passes only folder type, mail id and account id, with no unsubscribe value. Tapping the action
 * link, like tapping the header label in the base class, calls onNewsletterTeaserClicked on the
 * parent's header callback with that category name.
 */
package com.meltarix.portal.smartinbox.newsletter.teaser

import android.os.Bundle

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.smartinbox.ui.ActionableSmartInboxHeaderFragment

import de.web.mobile.android.mail.R

import javax.inject.Inject

class NewsletterTeaserSmartViewFragment :
    ActionableSmartInboxHeaderFragment(
        pixelSmartCategoryName = "newsletter_teaser",
        contentLayoutId = R.layout.newsletter_smart_view_fragment,
        actionLinkText = R.string.smartview_newsletter_teaser_action_text
    ) {

    @Inject
    internal lateinit var preferences: Preferences

    companion object {
        fun newInstance(folderType: Int, mailId: Long, accountId: Long): NewsletterTeaserSmartViewFragment {
            val bundle = Bundle()
            bundle.putInt(FOLDER_TYPE_KEY, folderType)
            bundle.putLong(MAIL_ID_KEY, mailId)
            bundle.putLong(ACCOUNT_ID_KEY, accountId)

            val fragment = NewsletterTeaserSmartViewFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ComponentProvider.getApplicationComponent().inject(this)
    }

    /**
     * Passes "newsletter_teaser", the category name given to the base constructor.
     */
    override fun onActionLinkClicked() {
        smartInboxHeaderCallback.onNewsletterTeaserClicked(pixelSmartCategoryName)
    }
}
