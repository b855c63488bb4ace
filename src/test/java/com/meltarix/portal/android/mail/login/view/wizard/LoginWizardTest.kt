/*
 * Covers the login wizard around sign-in. The first test signs in through the sign-in screen and
 * walks the wizard's pages to the host. The second checks that the host shows the wizard reminder
 * once and that its action opens the wizard. The third drives LoginWizardHelper directly with a
 * stub step and a stub adapter. Page titles are read from the fragment ViewPager2 holds under the
 * tag "f" plus the current position, which is how FragmentStateAdapter tags its fragments.
 */
package com.meltarix.portal.android.mail.login.view.wizard

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardHostCallback
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardStep
import com.meltarix.portal.android.lib.moduleintegrator.module.model.PermissionRequest
import com.meltarix.portal.android.mail.login.LoginModuleAdapter
import com.meltarix.portal.android.mail.login.LoginWizardRemoteConfig
import com.meltarix.portal.android.mail.login.tracking.Source
import com.meltarix.portal.mail.R
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.testutil.shownTexts
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.util.TimeProvider
import io.reactivex.Observable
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
import standin.signin.SignInActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginWizardTest {
    @get:Rule
    val fixture = MailServerFixture()
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun afterTheFirstSignInTheWizardShowsTheMailStepsInOrderAndEndsInTheHost() {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        signIn.addressField.setText(fixture.address)
        signIn.passwordField.setText(fixture.password)
        signIn.signInButton.performClick()
        // Sign-in runs asynchronously. The sign-in activity finishes once it succeeds, and its
        // next started intent is the one that opens the wizard.
        fixture.waitFor { signIn.isFinishing }
        val wizardIntent = shadowOf(signIn).nextStartedActivity
        val wizard = Robolectric.buildActivity(LoginWizardActivity::class.java, wizardIntent).setup().get()
        val pager = wizard.findViewById<ViewPager2>(R.id.loginWizardViewPager2)
        // Advances the main looper in 100 ms steps until the current page's fragment has a view
        // with visible text, and returns the first text as the title. A page's fragment and view
        // may not exist right after the position changes.
        fun page(): String {
            var title = ""
            fixture.waitFor {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                title = wizard.supportFragmentManager.findFragmentByTag("f${pager.currentItem}")?.view?.let { shownTexts(it).firstOrNull() }.orEmpty()
                title.isNotEmpty()
            }
            return title
        }
        val activate = wizard.findViewById<TextView>(R.id.loginWizardActiveButton)
        val skip = wizard.findViewById<TextView>(R.id.loginWizardSkipButton)

        assertEquals("Contacts", page())
        // The contacts permissions are granted before pressing activate. After activate, the
        // wizard must move on to the Calendar page.
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        activate.performClick()
        fixture.waitFor { page() == "Calendar" }
        skip.performClick()
        assertEquals("News", page())
        skip.performClick()
        assertEquals("All set", page())
        // The last page shows no skip button, and activate there closes the wizard and starts the
        // host.
        assertFalse(skip.isShown)
        activate.performClick()

        fixture.waitFor { wizard.isFinishing }
        assertEquals(HostActivity::class.java.name, shadowOf(wizard).nextStartedActivity.component!!.className)
        // The stored flags follow what was pressed: contacts was activated, calendar was skipped.
        val uuid = fixture.component.preferences.accounts.single().uuid
        assertTrue(FeatureWizardStep.isActivated(context, uuid, "contacts"))
        assertFalse(FeatureWizardStep.isActivated(context, uuid, "calendar"))
    }

    @Test
    fun atStartTheHostShowsTheWizardReminderOnceAndItOpensTheWizard() {
        val uuid = fixture.signIn().uuid
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val reminder = context.getString(R.string.login_wizard_reminder)
        fixture.waitFor { reminder in shownTexts(host.window.decorView) }

        // The reminder's snackbar action must open the wizard with the snackbar source ordinal and
        // the signed-in account's uuid as extras.
        host.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        val wizard = shadowOf(host).nextStartedActivity
        assertEquals(LoginWizardActivity::class.java.name, wizard.component!!.className)
        assertEquals(Source.SNACKBAR.ordinal, wizard.getIntExtra("source_ordinal", -1))
        assertEquals(uuid, wizard.getStringExtra("account_uuid"))

        val again = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // Waiting for some text first makes sure the second host has rendered before asserting
        // that the reminder is absent.
        fixture.waitFor { shownTexts(again.window.decorView).isNotEmpty() }
        assertFalse(reminder in shownTexts(again.window.decorView))
    }

    /**
     * A step type the helper has no place for in its order, with empty texts and no permissions.
     * It shows where unknown steps sort.
     */
    private class Step : LoginWizardStep {
        override fun getSkipButtonText() = ""
        override fun getActivateButtonText() = ""
        override fun getRequiredPermissions() = emptyList<PermissionRequest>()
        override fun getTrackingLabel() = ""
        override fun createFragment() = Fragment()
        override fun onSkipButtonClicked() = Unit
        override fun onPositiveClickedAndPermissionsAreGranted() = Unit
    }

    /**
     * steps is a var so the test can change which steps the helper sees between reminder checks.
     */
    private class Adapter(var steps: List<LoginWizardStep>, val config: LoginWizardRemoteConfig) : LoginModuleAdapter {
        override val loginWizardRemoteConfig get() = config
        override fun signIn(address: String, password: String): Observable<String> = Observable.empty()
        override fun getLoginWizardSteps(accountUuid: String, callback: LoginWizardHostCallback) = steps
        override fun getAccountId(accountUuid: String) = 1L
        override fun accountListSize() = 1
        override fun getHostActivityIntent(accountUuid: String) = Intent()
    }

    @Test
    fun stepsSortByTheMapAndTheReminderFollowsTheConfigurationAndTheCounts() {
        val callback = object : LoginWizardHostCallback {
            override fun onActivated() = Unit
            override fun showError(errorMessage: String) = Unit
        }
        val unknown = Step()
        val news = NewsPushWizardStep(context, callback, "u")
        val contacts = CardDavWizardStep(context, callback, "u")
        val adapter = Adapter(listOf(news, unknown, contacts), LoginWizardRemoteConfig(true, 1000, 1000, 1))
        val storage = LoginWizardStorage(context)
        val helper = LoginWizardHelper(context, storage, adapter, object : TimeProvider() {
            override val currentTimeMillis get() = System.currentTimeMillis() + 5000
        })

        val sorted = helper.getSortedLoginWizardSteps("u", callback)
        // Known steps come first in the helper's order, contacts before news even though news was
        // listed first. The unknown step follows them, and a SuccessWizardStep is appended last.
        assertEquals(listOf(contacts, news, unknown), sorted.take(3))
        assertTrue(sorted.last() is SuccessWizardStep)

        // Records one wizard show, one reminder show and one count, after which the reminder is
        // due again.
        helper.updateWizardShownTime()
        helper.updateReminderShownTime()
        helper.updateWizardShownCount()
        assertTrue(helper.shouldShowLoginWizardReminder("u"))
        // The helper reads the adapter's steps on each check, so emptying the list changes the
        // answer at once.
        adapter.steps = emptyList()
        assertFalse(helper.shouldShowLoginWizardReminder("u")) // no step left to switch on
        adapter.steps = listOf(news)
        helper.updateWizardShownCount()
        assertFalse(helper.shouldShowLoginWizardReminder("u")) // shown more often than the maximum
    }
}
