/*
 * Tests sign-in starting from a host that has no account: the host finishes and starts
 * SignInActivity, and the tests fill its fields. A correct password stores one account, syncs its
 * folders, starts the login wizard and lets a later host stay open. A wrong password shows a
 * message and stores nothing. The last test revokes the tokens on the server during a
 * pull-to-refresh, and a capturing default exception handler checks that nothing crashes and the
 * list keeps its mail.
 */
package com.meltarix.portal.ui.login

import android.view.View
import com.meltarix.portal.android.mail.login.view.wizard.LoginWizardActivity
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.maillist.MailTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.signin.SignInActivity

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule
    val fixture = MailServerFixture()

    /** Without an account the host opens the sign-in screen; its intent, as the user gets it. */
    private fun openSignIn(): SignInActivity {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // With no stored account the host finishes right after starting sign-in.
        assertTrue(host.isFinishing)
        val signInIntent = shadowOf(host).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, signInIntent.component!!.className)
        return Robolectric.buildActivity(SignInActivity::class.java, signInIntent).setup().get()
    }

    @Test
    fun signInStoresTheAccountAndShowsTheHost() {
        val signIn = openSignIn()
        signIn.addressField.setText(fixture.address)
        signIn.passwordField.setText(fixture.password)
        signIn.signInButton.performClick()

        fixture.waitFor { signIn.isFinishing }
        val account = fixture.component.preferences.accounts.single()
        assertEquals(fixture.address, account.email)
        // Seven folders stored locally for the new account show that the folder sync ran as part
        // of sign-in.
        assertEquals(7, fixture.component.folderDao.getAllByAccountSorted(account.uuid).size)
        val wizardIntent = shadowOf(signIn).nextStartedActivity
        assertEquals(LoginWizardActivity::class.java.name, wizardIntent.component!!.className)
        // A new host now finds the stored account and stays open.
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        assertFalse(host.isFinishing)
        assertEquals(View.VISIBLE, host.binding.toolbar.visibility)
    }

    @Test
    fun wrongPasswordIsRefused() {
        val signIn = openSignIn()
        signIn.addressField.setText(fixture.address)
        signIn.passwordField.setText("wrong")
        signIn.signInButton.performClick()

        fixture.waitFor { signIn.messageView.visibility == View.VISIBLE }
        assertEquals("Wrong address or password", signIn.messageView.text.toString())
        // The screen stays open for another try, and no account is saved.
        assertFalse(signIn.isFinishing)
        assertTrue(fixture.component.preferences.accounts.isEmpty())
    }

    @Test
    fun aSignInWithdrawnOnTheServerEndsTheRefreshWithoutACrash() {
        // as on a device, an error that no code handles ends the app
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Replaced for the whole test and restored in finally, so later tests in the same process
        // get the previous handler back.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val tab = MailTab(fixture)
            fixture.server.deliverMail(fixture.address, "Hello", "hi")
            tab.signIn()
            tab.start()
            tab.waitForSubjects("Hello")

            fixture.server.revokeTokens(fixture.address)
            fun tokenRequests() = fixture.server.requests().count { it == "POST /oauth/token" }
            // Counted before the refresh so that the wait can spot a new token request, made after
            // the revoked token was refused.
            val before = tokenRequests()
            // the finger's pull shows the spinner; the app hides it when the refresh has ended
            val swipeRefresh = tab.pullToRefresh().apply { isRefreshing = true }
            // Both must hold: the app tried to renew the token and then cleared the spinner it was
            // given.
            tab.waitFor { tokenRequests() > before && !swipeRefresh.isRefreshing }
            assertEquals(emptyList<Throwable>(), crashes)
            // The mail shown before the failed refresh stays in the list.
            assertEquals(listOf("Hello"), tab.subjects)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }
}
