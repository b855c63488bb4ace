/*
 * Stand-in for the sign-in service's screen (the login module's sign-in page is not available):
 * a plain screen with address, password and a button. It hands both to the app's login adapter
 * (LoginModule.loginModuleAdapter.signIn), shows the server's refusal, and opens the post-login
 * wizard (which ends in the host screen) once the account is set up.
 */
package standin.signin

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.android.mail.login.LoginModule
import com.meltarix.portal.android.mail.login.tracking.Source
import com.meltarix.portal.android.mail.login.view.wizard.LoginWizardActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Builds its form and sends the trimmed address and the password to the login module adapter's
 * signIn; on success it opens the login wizard with the account uuid and the intent's source extra
 * (INSTALL when absent) and finishes, on failure it re-enables the button and shows the error
 * message.
 */
class SignInActivity : AppCompatActivity() {

    lateinit var addressField: EditText
        private set
    lateinit var passwordField: EditText
        private set
    lateinit var signInButton: Button
        private set
    lateinit var messageView: TextView
        private set
    private var signIn: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = (16 * resources.displayMetrics.density).toInt()
        addressField = EditText(this).apply {
            hint = "Address"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        passwordField = EditText(this).apply {
            hint = "Password"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        signInButton = Button(this).apply {
            text = "Sign in"
            setOnClickListener { signIn() }
        }
        messageView = TextView(this).apply { visibility = View.GONE }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(this@SignInActivity).apply { text = "Sign in to your mail account"; textSize = 20f })
            listOf(addressField, passwordField, signInButton, messageView).forEach { addView(it) }
        })
    }

    private fun signIn() {
        val adapter = LoginModule.loginModuleAdapter
        signInButton.isEnabled = false
        messageView.visibility = View.GONE
        signIn = adapter.signIn(addressField.text.toString().trim(), passwordField.text.toString())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ accountUuid ->
                val source = intent.getStringExtra("source")?.let { Source.valueOf(it) } ?: Source.INSTALL
                startActivity(LoginWizardActivity.getIntent(this, source, accountUuid))
                finish()
            }, { error ->
                signInButton.isEnabled = true
                messageView.text = error.message ?: "Sign-in failed"
                messageView.visibility = View.VISIBLE
            })
    }

    override fun onDestroy() {
        signIn?.dispose()
        super.onDestroy()
    }
}
