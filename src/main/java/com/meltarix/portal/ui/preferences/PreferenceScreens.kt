/*
 * Simple settings screens built in code. SimplePreferenceActivity lays out a padded vertical
 * column: first a text line from text(), then whatever addControls adds. The about, account and
 * general screens fill in those two hooks. The general screen uses pinField from the PIN screen
 * and switches the host's PIN lock on or off.
 */
package com.meltarix.portal.ui.preferences

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.BuildConfig
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.modules.MailHostApi
import com.meltarix.portal.ui.pinlock.pinField
import com.meltarix.portal.ui.smartinbox.SmartInboxSettingsActivity

abstract class SimplePreferenceActivity : AppCompatActivity() {
    protected abstract fun text(): String

    /** Adds the screen's controls below its text. */
    protected open fun addControls(layout: LinearLayout) = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = (16 * resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            // text() and addControls run inside onCreate, so subclasses can use the intent and
            // resources there.
            addView(TextView(context).apply { text = text() })
            addControls(this)
        })
    }
}

class AboutActivity : SimplePreferenceActivity() {
    /**
     * Fills the branded app name and the build's version name into the about text.
     */
    override fun text() = getString(R.string.about_text, getString(R.string.branded_app_name), BuildConfig.VERSION_NAME)

    companion object {
        @JvmStatic
        fun getIntent(context: Context, fromLogin: Boolean): Intent =
            Intent(context, AboutActivity::class.java).putExtra("from_login", fromLogin)
    }
}

class AccountSettingsActivity : SimplePreferenceActivity() {
    /**
     * The account is resolved from the ACCOUNT_UUID extra on every access. If no account matches,
     * the text is empty and addControls adds nothing.
     */
    private val account get() = ComponentProvider.getApplicationComponent().preferences.getAccount(intent.getStringExtra("ACCOUNT_UUID"))

    override fun text() = account?.email.orEmpty()

    override fun addControls(layout: LinearLayout) {
        val id = account?.id ?: return
        layout.addView(TextView(this).apply {
            setText(R.string.smart_inbox_settings_title)
            // Opens the smart inbox settings for this account's id.
            setOnClickListener { startActivity(SmartInboxSettingsActivity.getIntent(context, id)) }
        })
    }
}

class GeneralSettingsActivity : SimplePreferenceActivity() {
    private val hostApi get() = ComponentProvider.getApplicationComponent().hostApi as MailHostApi

    override fun text() = getString(R.string.settings_general)

    /** The PIN lock: a PIN typed twice turns it on; once on, the button turns it off. */
    override fun addControls(layout: LinearLayout) {
        val pin = pinField(this, R.string.pin_lock_pin)
        val repeat = pinField(this, R.string.pin_lock_repeat)
        val button = Button(this)
        // Brings the controls in line with the host's state: both inputs are hidden once a lock is
        // configured, and the button label switches between on and off.
        fun show() {
            val on = hostApi.lockScreen.isLockConfigured
            pin.isVisible = !on
            repeat.isVisible = !on
            button.setText(if (on) R.string.pin_lock_turn_off else R.string.pin_lock_turn_on)
        }
        button.setOnClickListener {
            val typed = pin.text.toString()
            // Turning the lock on needs a non-empty PIN typed the same in both fields. For
            // example, 1234 and 1243 only mark the repeat field with an error and change nothing.
            if (!hostApi.lockScreen.isLockConfigured && (typed.isEmpty() || typed != repeat.text.toString())) {
                repeat.error = getString(R.string.pin_lock_mismatch)
            } else {
                // Passes the typed PIN while no lock is configured, and null once one is, which is
                // the turn-off case.
                hostApi.configurePinLock(typed.takeUnless { hostApi.lockScreen.isLockConfigured })
                // Both fields are cleared after every change, so no PIN stays on screen.
                pin.text.clear()
                repeat.text.clear()
                show()
            }
        }
        // Sets the initial visibility and label before the views are added to the layout.
        show()
        listOf(TextView(this).apply { setText(R.string.pin_lock_title) }, pin, repeat, button).forEach(layout::addView)
    }
}
