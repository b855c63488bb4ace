/*
 * Lays out the PIN screen in code and wires it to the host API, which alone checks the PIN and
 * holds the locked state. The screen keeps no state of its own beyond its two views. pinField is
 * shared with the general settings screen's PIN inputs.
 */
package com.meltarix.portal.ui.pinlock

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.R
import com.meltarix.portal.modules.MailHostApi

/** The host's PIN screen: the right PIN unlocks the app and returns to the screen below; back leaves the app. */
class PinLockActivity : AppCompatActivity() {
    /**
     * The host API is looked up on each access rather than cached. The cast assumes that the
     * application component's host API is a MailHostApi.
     */
    private val hostApi get() = ComponentProvider.getApplicationComponent().hostApi as MailHostApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pin = pinField(this, R.string.pin_lock_enter)
        val unlock = Button(this).apply { setText(R.string.pin_lock_unlock) }
        unlock.setOnClickListener {
            if (hostApi.unlock(pin.text.toString())) {
                finish()
            } else {
                // A failed attempt empties the field, so the next try starts from scratch.
                pin.text.clear()
                pin.error = getString(R.string.pin_lock_wrong)
            }
        }
        // 16 dp converted to pixels; for example, at density 2.0 this is 32 px.
        val padding = (16 * resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(pin)
            addView(unlock)
        })
        // Moving the task back instead of finishing keeps this screen on top, so back never
        // reveals the screens below it.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                moveTaskToBack(true)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // If the host no longer reports the app as locked on resume, the screen closes without
        // asking for a PIN.
        if (!hostApi.isLocked) finish()
    }
}

fun pinField(context: Context, @StringRes hint: Int) = EditText(context).apply {
    setHint(hint)
    // Digits only, shown masked like a password.
    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
}
