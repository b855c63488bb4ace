/*
 * Runs a camera capture flow for a fragment. It first requests the CAMERA permission. Once
 * granted, it launches the system TakePicture contract into a fresh file exposed through
 * FileProvider and passes the resulting uri to a callback. setupLauncher must register both
 * launchers before startPhotoFlow can be called. The launchers are kept in nullable fields and
 * unregistered when the fragment's lifecycle reaches ON_DESTROY. Each outcome is reported to
 * Tracker, and permission denial or a missing camera is shown as a snackbar.
 */
package com.meltarix.portal.android.onlinestorage.photo

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import com.meltarix.portal.android.onlinestorage.utils.AndroidPermissions
import com.meltarix.portal.android.onlinestorage.utils.FileUtils
import com.meltarix.portal.android.onlinestorage.utils.ui.CloudSnackbar
import com.meltarix.portal.android.onlinestorage.utils.ui.SnackbarModel
import timber.log.Timber

class PhotoIntentLauncher(
    private val context: Context,
    private val tracker: Tracker,
    private val cloudSnackbar: CloudSnackbar
) : LifecycleEventObserver {

    /**
     * Null until setupLauncher runs; while it is null, startPhotoFlow throws.
     */
    private var cameraPermissionLauncher: ActivityResultLauncher<String>? = null
    private var photoIntentLauncher: ActivityResultLauncher<Uri>? = null

    /**
     * Must be called before the fragment reaches STARTED, because registerForActivityResult
     * rejects later registrations. It also adds this object as a lifecycle observer so the
     * launchers are released on destroy.
     */
    fun setupLauncher(fragment: Fragment, onPhotoTaken: (Uri) -> Unit) {
        fragment.lifecycle.addObserver(this)

        // The camera is opened only from this callback, so a capture always follows a granted
        // permission. If the permission is already held, the result is true without a prompt.
        cameraPermissionLauncher =
            fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { permissionGranted ->

                if (permissionGranted) {
                    openCameraIntent()
                } else {
                    tracker.callTracker(TrackerSection.UPLOAD_NEW_MANUAL_CAMERA_PERMISSION_DENIED)
                    showCameraPermissionDeniedSnackbar(fragment)
                }
            }

        photoIntentLauncher =
            fragment.registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
                if (success) {
                    // TakePicture returns only a boolean, so the photo is looked up again through
                    // FileUtils. If no file is found, onPhotoTaken is skipped, but PROCEED is
                    // still tracked.
                    val photoUri = FileUtils.getLatestPhotoUploadFileUri()
                    if (photoUri != null) {
                        onPhotoTaken(photoUri)
                    } else {
                        Timber.w("Photo was taken but we could not find the photo file in the cache")
                    }
                    tracker.callTracker(TrackerSection.UPLOAD_NEW_MANUAL_CAMERA_PROCEED)
                } else {
                    Timber.w("Photo was not taken")
                    tracker.callTracker(TrackerSection.UPLOAD_NEW_MANUAL_CAMERA_ABORT)
                }
            }
    }

    /**
     * Checks FEATURE_CAMERA_ANY before asking for permission, so a device without a camera sees
     * the not-supported snackbar and never gets a permission prompt.
     */
    fun startPhotoFlow(fragment: Fragment) {
        val hasCamera =
            fragment.requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
        if (hasCamera) {
            // launch returns Unit, which is non-null, so the throw is reached only when
            // setupLauncher has not run.
            cameraPermissionLauncher?.launch(Manifest.permission.CAMERA)
                ?: throw IllegalStateException("Make sure to call setupLauncher before trying to open the camera")
        } else {
            showCameraNotSupportedSnackbar(fragment)
        }
    }

    /**
     * Does nothing if photoIntentLauncher is still null.
     */
    private fun openCameraIntent() {
        photoIntentLauncher?.let {
            // Files from earlier captures are removed before the new target file is created.
            FileUtils.cleanPhotoUploadDir()
            // getUriForFile throws IllegalArgumentException unless a FileProvider with this
            // authority, packageName plus ".fileprovider", covers the file's directory.
            val uri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                FileUtils.createPhotoUploadFile()
            )
            it.launch(uri)
            // This is tracked when the camera is launched, before its result is known.
            tracker.callTracker(TrackerSection.UPLOAD_MEW_MANUAL_CAMERA)
        }
    }

    private fun showCameraPermissionDeniedSnackbar(fragment: Fragment) {
        val snackbarModelBuilder = SnackbarModel.Builder()
            .view(fragment.requireView())
            .text(R.string.cloud_take_picture_permission_rational)
            .persistent(true)

        // When a rationale may still be shown, the action restarts the whole flow and prompts
        // again. When false, the system may no longer show the prompt, so the action opens app
        // settings instead.
        if (AndroidPermissions.shouldShowRequestPermissionRationaleForAny(fragment.requireActivity(), Manifest.permission.CAMERA)) {
            snackbarModelBuilder.onClickListener {
                startPhotoFlow(fragment)
            }
        } else {
            snackbarModelBuilder
                .actionLabel(R.string.cloud_permission_application_settings)
                .onClickListener {
                    AndroidPermissions.openAppSettings(fragment.requireActivity())
                }
        }

        cloudSnackbar.show(snackbarModelBuilder.build())
    }

    /**
     * Non-persistent, unlike the permission snackbar, and it offers no action.
     */
    private fun showCameraNotSupportedSnackbar(fragment: Fragment) {
        val snackbarModel = SnackbarModel.Builder()
            .view(fragment.requireView())
            .text(R.string.cloud_take_picture_camera_not_supported)
            .persistent(false)
            .build()

        cloudSnackbar.show(snackbarModel)
    }

    /**
     * The observer removes itself after unregistering both launchers, so it receives no further
     * events from this owner.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            photoIntentLauncher?.unregister()
            cameraPermissionLauncher?.unregister()
            source.lifecycle.removeObserver(this)
        }
    }
}
