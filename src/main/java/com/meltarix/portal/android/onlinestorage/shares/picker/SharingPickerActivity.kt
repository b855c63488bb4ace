/*
 * Hosts the sharing picker dialog for one resource of the selected account. The resource arrives
 * as a Parcelable extra set by start; without it or without a selected account the activity closes
 * at once. The dialog is shown only on first creation, and the enter-animation callback is passed
 * on to it by tag.
 */
package com.meltarix.portal.android.onlinestorage.shares.picker

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

class SharingPickerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val accountId = ComponentProvider.getApplicationComponent().onlineStorageAccountManager.selectedAccountId
        @Suppress("DEPRECATION")
        val resource = intent.getParcelableExtra<Resource>(EXTRA_RESOURCE)
        if (accountId == null || resource == null) {
            finish()
            return
        }
        // After recreation the fragment manager restores the dialog itself, so showing it again
        // would stack a second copy.
        if (savedInstanceState == null) SharingPickerDialogFragment.newInstance(accountId, resource).show(supportFragmentManager, TAG)
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        (supportFragmentManager.findFragmentByTag(TAG) as? OnEnterAnimationCompleteListener)?.onEnterAnimationCompleted()
    }

    companion object {
        private const val EXTRA_RESOURCE = "resource"
        private const val TAG = "SharingPickerDialogFragment"

        fun start(context: Context, resource: Resource) =
            context.startActivity(Intent(context, SharingPickerActivity::class.java).putExtra(EXTRA_RESOURCE, resource))
    }
}
