/*
 * Shows one Resource, taken from the intent, in a MediaDetailFragment that fills the content area.
 * Callers start it for a result with request code REQUEST_MEDIA_DETAIL.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.MediaDetailFragment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

class MediaBrowserActivity : AppCompatActivity() {
    enum class MediaLaunchSource {
        RESOURCES,
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val resource = intent.getParcelableExtra<Resource>(EXTRA_RESOURCE) ?: return finish()
        // After a recreation, the fragment manager restores the fragment itself, so the fragment
        // is added only on the first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, MediaDetailFragment.newInstance(resource), MediaDetailFragment.TAG)
                .commit()
        }
    }

    companion object {
        private const val EXTRA_RESOURCE = "resource"
        const val REQUEST_MEDIA_DETAIL = 120

        /**
         * Started from the fragment, so the result comes back to that fragment's onActivityResult
         * with code 120.
         */
        fun startActivityForResult(fragment: Fragment, resource: Resource) = fragment.startActivityForResult(
            Intent(fragment.requireContext(), MediaBrowserActivity::class.java).putExtra(EXTRA_RESOURCE, resource),
            REQUEST_MEDIA_DETAIL,
        )
    }
}
