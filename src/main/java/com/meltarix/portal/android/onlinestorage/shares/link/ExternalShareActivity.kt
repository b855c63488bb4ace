/*
 * Hosts ExternalShareFragment for a share link opened through the intent's data URI, with an up
 * button that behaves like back.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.meltarix.portal.android.onlinestorage.module.R

class ExternalShareActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_resourcebrowser)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val segments = intent.data?.pathSegments.orEmpty()
        // The path must end in share/<owner>/<hash>. For example, /x/share/abc/def gives owner abc
        // and hash def. A missing URI, fewer than three segments, or another third-last segment
        // finishes the activity.
        if (segments.size < 3 || segments[segments.size - 3] != "share") {
            finish()
            return
        }
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ExternalShareFragment.newInstance(segments[segments.size - 2], segments.last()))
                .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Routes up through the back dispatcher, so the fragment's back callback, such as clearing
        // a selection, handles it first.
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
