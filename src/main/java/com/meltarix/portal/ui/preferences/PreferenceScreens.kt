package com.meltarix.portal.ui.preferences

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.BuildConfig
import com.meltarix.portal.mail.maillist.R

abstract class SimplePreferenceActivity : AppCompatActivity() {
    protected abstract fun text(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = (16 * resources.displayMetrics.density).toInt()
        setContentView(TextView(this).apply {
            setPadding(padding, padding, padding, padding)
            text = text()
        })
    }
}

class AboutActivity : SimplePreferenceActivity() {
    override fun text() = getString(R.string.about_text, getString(R.string.branded_app_name), BuildConfig.VERSION_NAME)

    companion object {
        @JvmStatic
        fun getIntent(context: Context, fromLogin: Boolean): Intent =
            Intent(context, AboutActivity::class.java).putExtra("from_login", fromLogin)
    }
}

class AccountSettingsActivity : SimplePreferenceActivity() {
    override fun text() = ComponentProvider.getApplicationComponent().preferences
        .getAccount(intent.getStringExtra("ACCOUNT_UUID"))?.email.orEmpty()
}

class GeneralSettingsActivity : SimplePreferenceActivity() {
    override fun text() = getString(R.string.settings_general)
}
