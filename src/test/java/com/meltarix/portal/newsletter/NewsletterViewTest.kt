package com.meltarix.portal.newsletter

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.preference.PreferenceManager
import com.meltarix.portal.android.mail.tracking.helper.UserAgentIdProvider
import com.meltarix.portal.chimera.BaseChimeraJsInterface
import com.meltarix.portal.mail.maillist.view.Folder
import com.meltarix.portal.mail.maillist.view.MailListFragmentNew
import com.meltarix.portal.newsletter.ui.NewsletterWebViewFragment
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.maillist.MailTab
import de.web.mobile.android.mail.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/** The newsletter folder as the newsletter page in a web view, and the calls the page makes. */
@RunWith(RobolectricTestRunner::class)
class NewsletterViewTest {
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)
    private var newsletterFolder = 0L

    private val fragment get() = tab.mainFragment.childFragmentManager.findFragmentById(R.id.fragment_container)
    private val webView get() = (fragment as NewsletterWebViewFragment).requireView().findViewById<WebView>(R.id.nl_web_view)
    private val bridge get() = shadowOf(webView).getJavascriptInterface("ChimeraAndroid") as BaseChimeraJsInterface

    private fun chooseNewsletterFolder() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("feature.mail.newsletter.webview", true).commit()
        tab.signIn()
        tab.turnOnSmartInbox()
        newsletterFolder = tab.folderId(10)
        tab.start()
        // as a user would: the folder is chosen once the sorted inbox shows
        tab.waitFor { (fragment as? MailListFragmentNew)?.currentFolder?.folderId == tab.folderId(12) }
        tab.mainFragment.folderSelectedListener.onFolderSelected(tab.account.id, Folder(newsletterFolder, false), 10)
        tab.waitFor { fragment is NewsletterWebViewFragment && fragment!!.view != null }
    }

    private fun get(path: String, token: String? = null): String = OkHttpClient().newCall(
        Request.Builder().url(fixture.server.url + path).apply { token?.let { header("Authorization", "Bearer $it") } }.build()
    ).execute().use { it.body!!.string() }

    @Test
    fun newsletterFolderLoadsThePageWithTheAppsHeadersAndHandsItTheToken() {
        fixture.server.deliverMail(fixture.address, "Weekly deals", "Deals", from = "shop@example.org").unsubscribeUri = "https://shop.example.org/off"
        fixture.server.deliverMail(fixture.address, "Personal", "Hi")
        chooseNewsletterFolder()

        val shadow = shadowOf(webView)
        assertEquals(fixture.server.url + "Newsletter", shadow.lastLoadedUrl)
        val uaid = UserAgentIdProvider(RuntimeEnvironment.getApplication()).getUserAgentId()
        assertEquals("mma", shadow.lastAdditionalHttpHeaders["b"])
        assertEquals(uaid, shadow.lastAdditionalHttpHeaders["uaid"])
        assertEquals("0", shadow.lastAdditionalHttpHeaders["premium"])
        assertTrue(webView.settings.userAgentString.endsWith(" $uaid"))
        assertTrue(get("Newsletter").contains("ChimeraAndroid.handshake(1)"))

        val newsletters = get("Newsletter/Mails", bridge.getAccessToken("newsletter", false))
        assertTrue(newsletters, newsletters.contains("Weekly deals"))
        assertFalse(newsletters, newsletters.contains("Personal"))
    }

    @Test
    fun pageOpensAMailThatTheDeviceHadToFetchFirstAndWritesAMail() {
        chooseNewsletterFolder()
        val mail = fixture.server.deliverMail(fixture.address, "Weekly deals", "Deals")
        mail.unsubscribeUri = "https://shop.example.org/off"

        bridge.openMail(mail.id.toString())
        var opened: Intent? = null
        tab.waitFor { shadowOf(tab.host).nextStartedActivity?.also { opened = it } != null }
        val stored = tab.storedMail("Weekly deals")
        assertEquals(stored.id, opened!!.getLongExtra("MailViewActivity.ClickedMailId", -1))
        assertEquals(tab.folderId(0), opened!!.getLongExtra("MailViewActivity.FolderId", -1))

        webView.rootView.findViewById<View>(R.id.new_mail_button).performClick()
        assertEquals(Intent.ACTION_SENDTO, shadowOf(tab.host).nextStartedActivity.action)
    }

    @Test
    fun failedHandshakeShowsTheNewsletterFolderAsAList() {
        chooseNewsletterFolder()

        assertFalse(bridge.handshake(2))

        tab.waitFor { (fragment as? MailListFragmentNew)?.currentFolder?.folderId == newsletterFolder }
        assertTrue(tab.component.newsletterWebHandshakeStatus.isNewsletterHandshakeFailed)
    }

    @Test
    fun switchedOffViewLeavesTheFolderAMailList() {
        chooseNewsletterFolder()
        assertTrue(tab.component.preferences.getAccount(tab.account.id)!!.isNewsletterWebViewUserEnabled)

        fragment!!.onOptionsItemSelected(RoboMenuItem(R.id.newsletter_menu_options))
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as LinearLayout
        menu.getChildAt(0).performClick()

        assertFalse(tab.component.preferences.getAccount(tab.account.id)!!.isNewsletterWebViewUserEnabled)
        // switching off goes back, which shows the account's default folder
        tab.waitFor { (fragment as? MailListFragmentNew)?.currentFolder?.folderId == tab.folderId(0) }
        tab.mainFragment.folderSelectedListener.onFolderSelected(tab.account.id, Folder(newsletterFolder, false), 10)
        tab.waitFor { (fragment as? MailListFragmentNew)?.currentFolder?.folderId == newsletterFolder }
    }
}
