/*
 * One page of the host's post-login wizard. The host takes its button labels, the permissions it
 * asks for, the tracking label and the page to show. Enabling the backup then informing the host
 * happens only in onPositiveClickedAndPermissionsAreGranted; skipping changes nothing. The page is
 * built in code with a centred title and text, without a layout file.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup.ui

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardHostCallback
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardStep
import com.meltarix.portal.android.lib.moduleintegrator.module.model.PermissionRequest
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadManager
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.utils.AndroidPermissions

/** The post-login wizard's page that turns the photo backup on, once the app may read the photos and videos. */
class AutoUploadLoginWizardStep(
    private val context: Context,
    private val callback: LoginWizardHostCallback,
    private val autoUploadManager: AutoUploadManager,
) : LoginWizardStep {
    override fun getSkipButtonText(): String = context.getString(R.string.cloud_autobackup_wizard_skip)

    override fun getActivateButtonText(): CharSequence = context.getString(R.string.cloud_autobackup_wizard_activate)

    /**
     * One PermissionRequest for each read permission that AndroidPermissions lists, each with the
     * same rationale text and the same denial text.
     */
    override fun getRequiredPermissions() = AndroidPermissions.readPermissions.map {
        PermissionRequest(it, context.getString(R.string.cloud_read_storage_permission_rational), context.getString(R.string.cloud_autobackup_permission_denied))
    }

    /**
     * The host uses this label to tell this step apart in tracking.
     */
    override fun getTrackingLabel() = "autobackup"

    /**
     * A new fragment on each call.
     */
    override fun createFragment(): Fragment = PageFragment()

    override fun onSkipButtonClicked() = Unit

    /**
     * enableAutoUpload adds the camera and picture folders when no folder is enabled, stores the
     * switch and starts watching the media. Only after that is the host told the step was
     * activated.
     */
    override fun onPositiveClickedAndPermissionsAreGranted() {
        autoUploadManager.enableAutoUpload()
        callback.onActivated()
    }

    /** The page: a title and a text. */
    class PageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            LinearLayout(inflater.context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                // Both strings get their own centred TextView, in this order.
                listOf(R.string.cloud_autobackup_wizard_title, R.string.cloud_autobackup_wizard_text).forEach {
                    addView(TextView(context).apply {
                        setText(it)
                        gravity = Gravity.CENTER
                        // Only the title is enlarged; setting a plain float size means 22 scaled
                        // pixels.
                        if (it == R.string.cloud_autobackup_wizard_title) textSize = 22f
                    })
                }
            }
    }
}
