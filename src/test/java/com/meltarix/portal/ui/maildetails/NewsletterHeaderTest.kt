/*
 * Checks the header fragment shown above a newsletter in the mail view. With the newsletter
 * category on, the header counts its showing in preferences, offers an unsubscribe action that
 * asks first and then opens the mail's unsubscribe URI, and its label finishes the view with a
 * result naming the category folder and the account. Without the category a teaser appears whose
 * action opens the smart inbox settings. openNewsletter delivers the mail with an unsubscribe URI,
 * signs in, opens the mail and waits until the header fragment is resumed.
 */
package com.meltarix.portal.ui.maildetails

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.meltarix.portal.mail.maillist.view.Folder
import com.meltarix.portal.smartinbox.newsletter.NewsletterSmartViewFragment
import com.meltarix.portal.smartinbox.newsletter.teaser.NewsletterTeaserSmartViewFragment
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.maillist.MailTab
import com.meltarix.portal.ui.smartinbox.SmartInboxSettingsActivity
import de.web.mobile.android.mail.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The newsletter header above a newsletter in the mail view: unsubscribe, category label, or the teaser. */
@RunWith(RobolectricTestRunner::class)
class NewsletterHeaderTest {
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)

    private fun openNewsletter(newsletterCategory: Boolean): MailViewActivity {
        // The unsubscribe URI set on the delivered mail is the value the header's action later
        // opens.
        fixture.server.deliverMail(fixture.address, "Weekly deals", "Deals").unsubscribeUri = "https://shop.example.org/off"
        tab.signIn()
        // Smart inbox has to be turned on before the tab starts for the category case.
        if (newsletterCategory) tab.turnOnSmartInbox()
        tab.start()
        // the sorted inbox shows the newsletter in its category
        if (newsletterCategory) tab.mainFragment.folderSelectedListener.onFolderSelected(tab.account.id, Folder(tab.folderId(10), false), 10)
        tab.waitForSubjects("Weekly deals")
        tab.rowOf("Weekly deals").performClick()
        val activity = Robolectric.buildActivity(MailViewActivity::class.java, shadowOf(tab.host).nextStartedActivity).setup().get()
        // The header is a child fragment of the mail view fragment and is resumed on its own, so
        // the wait targets it directly.
        tab.waitFor { header(activity)?.isResumed == true }
        return activity
    }

    private fun header(activity: MailViewActivity) =
        (activity.getCurrentFragment() as MailViewFragment?)?.childFragmentManager?.findFragmentById(R.id.mail_view_smart_header)

    /**
     * Reads the per-header showing counter from the app's preferences file; 0 if the header was
     * never shown.
     */
    private fun shownCount() = RuntimeEnvironment.getApplication().getSharedPreferences("smart_inbox_view_counter", Context.MODE_PRIVATE)
        .getInt("header.NEWSLETTER", 0)

    @Test
    fun newsletterShowsItsHeaderWhoseUnsubscribeAsksThenOpensTheUnsubscribePage() {
        val activity = openNewsletter(newsletterCategory = true)
        val header = header(activity) as NewsletterSmartViewFragment
        // One showing has been counted once the header is resumed.
        assertEquals(1, shownCount())

        val action = header.requireView().findViewById<TextView>(R.id.smart_header_action)
        assertEquals("Unsubscribe", action.text.toString())
        action.performClick()
        // Unsubscribe first asks in a dialog; the page opens only after the positive button.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs pending main-thread work so that the start triggered by the button is recorded.
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://shop.example.org/off", opened.dataString)

        header.requireView().findViewById<TextView>(R.id.smart_header_label).performClick()
        // The label finishes the view with this result code, and its extras carry the folder type
        // 10 used when opening the category, plus the account id.
        assertEquals(6903, shadowOf(activity).resultCode)
        assertEquals(10, shadowOf(activity).resultIntent.getIntExtra("SmartViewFolderType", 0))
        assertEquals(tab.account.id, shadowOf(activity).resultIntent.getLongExtra("SmartViewAccountId", 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutTheNewsletterCategoryTheTeaserLeadsToTheSmartInboxSettings() {
        val activity = openNewsletter(newsletterCategory = false)
        val header = header(activity) as NewsletterTeaserSmartViewFragment

        // The teaser's label is disabled, so only its action leads anywhere.
        assertFalse(header.requireView().findViewById<TextView>(R.id.smart_header_label).isEnabled)
        header.requireView().findViewById<TextView>(R.id.smart_header_action).performClick()
        assertEquals(SmartInboxSettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The teaser leaves the result cancelled, unlike the category header's label.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
