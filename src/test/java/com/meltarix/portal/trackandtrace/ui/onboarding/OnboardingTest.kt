/*
 * Checks the smart-inbox onboarding end to end. onboard delivers a personal mail, a newsletter, a
 * social-media mail and an order mail, turns the one-inbox flag on, signs in, starts the tab and
 * answers each onboarding page by tapping a button. The two tests differ only in the
 * package-tracking answer, then check the permissions the server stored, the category rows and
 * subjects in the inbox, the drawer counts and the scheduled tracking work. The fixture rule
 * starts the server before each test.
 */
package com.meltarix.portal.trackandtrace.ui.onboarding

import android.content.Intent
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerFragment
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.maillist.MailTab
import com.meltarix.portal.ui.maillist.oneinbox.MailListFolderItem
import de.web.mobile.android.mail.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.mailserver.MailServer

/** The smart-inbox onboarding of an account that has not decided: its choices reach the server and turn the categories on. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)

    /** Delivers a mail of each category, signs in and answers the onboarding: the smart inbox on, package tracking as [tracking]. */
    private fun onboard(tracking: Int) {
        val context = RuntimeEnvironment.getApplication()
        // WorkManager is set up for tests before the app can schedule workers, which the first
        // test inspects through getWorkInfosForUniqueWork.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val server = fixture.server
        server.deliverMail(fixture.address, "Personal note", "Hi")
        server.deliverMail(fixture.address, "Weekly deals", "Deals", from = "news@shop.example.org", category = MailServer.NEWSLETTER)
        server.deliverMail(fixture.address, "New follower", "Hi", category = MailServer.SOCIAL_MEDIA)
        // The order mail is delivered inline and its result handed to addOrder, which ties the
        // order to that mail.
        server.addOrder(fixture.address, "Shop", "Order at Shop", listOf(server.deliverMail(fixture.address, "Your order", "Thanks")))
        // commit writes the flag synchronously, so it is in place before the sign-in reads
        // settings.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("feature.mail.one.inbox", true).commit()
        tab.signIn()
        tab.start()

        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept inside the lambda on
        // the same poll that finds it.
        tab.waitFor { shadowOf(tab.host).nextStartedActivity?.also { intent = it } != null }
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
        val choices = listOf(
            "Smart inbox" to R.id.onboarding_activate, "Package tracking" to tracking,
            "Optimise quality" to R.id.onboarding_skip, "Smart ads" to R.id.onboarding_skip,
        )
        // Each page is waited for by its title before its button is tapped, since the next page
        // shows only after the previous answer is handled; a title that never appears fails after
        // 30 seconds.
        for ((page, button) in choices) {
            fixture.waitFor { onboarding.findViewById<TextView>(R.id.onboarding_title).text.toString() == page }
            onboarding.findViewById<TextView>(button).performClick()
        }
        fixture.waitFor { onboarding.isFinishing }
        // Pausing and resuming re-runs the tab's resume path after the onboarding has closed.
        tab.controller.pause().resume()
    }

    @Test
    fun theChoicesTurnOnTheCategoriesThatTheDrawerAndTheInboxShowWithTheirCounts() {
        onboard(R.id.onboarding_activate)
        // Keeps only each permission's status value, so other stored fields do not affect the
        // comparison.
        val stored = fixture.server.account(fixture.address).permissions.mapValues { it.value["status"] }
        assertEquals(mapOf("SI_SMART_INBOX" to "VALID", "SI_TRACK_AND_TRACE" to "VALID"), stored)

        // Category rows are compared in order; with tracking on, an Orders row joins Social media
        // and Newsletters and the order mail leaves the general list.
        tab.waitFor { tab.rows.filterIsInstance<MailListFolderItem>().map { it.label } == listOf("Social media", "Newsletters", "Orders") }
        tab.waitFor { tab.subjects == listOf("Personal note") }
        tab.host.binding.drawerLayout.openDrawer(tab.host.binding.navigationDrawerContainer, false)
        val drawer = tab.host.supportFragmentManager.findFragmentByTag(NavigationDrawerFragment.TAG)!!.requireView()
        // Each drawer label is the category name, two spaces and its count, one mail per category
        // here.
        tab.waitFor { tab.texts(drawer).containsAll(listOf("General  1", "Newsletters  1", "Orders  1", "Social media  1")) }
        // Turning tracking on leaves exactly one unique work entry named after the account id.
        val traco = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("TracoUpdateWorker.${tab.account.id}").get()
        assertEquals(1, traco.size)
    }

    @Test
    fun withoutPackageTrackingTheOrderMailStaysInGeneral() {
        onboard(R.id.onboarding_skip)
        // Without tracking there is no Orders row and the order mail stays with the personal note,
        // compared as a set so their order is not checked.
        tab.waitFor { tab.rows.filterIsInstance<MailListFolderItem>().map { it.label } == listOf("Social media", "Newsletters") }
        tab.waitFor { tab.subjects.toSet() == setOf("Personal note", "Your order") }
    }
}
