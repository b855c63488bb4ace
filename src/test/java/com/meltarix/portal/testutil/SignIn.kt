package com.meltarix.portal.testutil

import android.content.Intent
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.mail.login.LoginModule
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.HostActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.signin.SignInActivity

/**
 * Signs in as a user does: without an account the launcher (the host) opens the sign-in screen,
 * later "add account" opens it; the address and password are typed and the button tapped. Returns
 * the account once the screen has closed (the screens it started, the post-login wizard, are left
 * out of the started activities that tests look at; [wizard] gets the wizard's intent). [screen] is the
 * sign-in intent that a tapped row started.
 */
fun signInOnScreen(address: String, password: String, screen: Intent? = null, wizard: (Intent) -> Unit = {}): Account {
    val preferences = ComponentProvider.getApplicationComponent().preferences
    val intent = screen ?: if (preferences.accounts.isEmpty()) {
        shadowOf(Robolectric.buildActivity(HostActivity::class.java).setup().get()).nextStartedActivity
    } else {
        LoginModule.getSignInIntent(RuntimeEnvironment.getApplication())
    }
    val signIn = Robolectric.buildActivity(SignInActivity::class.java, intent).setup().get()
    signIn.addressField.setText(address)
    signIn.passwordField.setText(password)
    signIn.signInButton.performClick()
    val end = System.currentTimeMillis() + 30_000
    while (!signIn.isFinishing) {
        check(System.currentTimeMillis() < end) { "Sign-in did not end: ${signIn.messageView.text}" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
    wizard(shadowOf(signIn).nextStartedActivity)
    shadowOf(signIn).clearNextStartedActivities()
    return preferences.accounts.single { it.email == address }
}
