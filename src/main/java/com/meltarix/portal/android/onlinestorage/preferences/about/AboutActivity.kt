/*
 * Shows one plain text view holding the about string, formatted with the online storage version
 * from the mail build config.
 */
package com.meltarix.portal.android.onlinestorage.preferences.about

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.mail.BuildConfig

class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = getString(R.string.cloud_about_text, BuildConfig.ONLINESTORAGE_VERSION) })
    }
}
