/*
 * Covers the take-photo action of the add sheet, from the camera permission through a simulated
 * camera app to the uploaded file on the server. addSheet taps the add button and returns the
 * bottom sheet's dialog, and takePhoto taps its camera entry. camera then plays the camera app by
 * answering the started capture intent. Both tests first report FEATURE_CAMERA_ANY as present.
 * Each finds the photo by its IMG_ name in the list before comparing its bytes on the server.
 */
package com.meltarix.portal.android.onlinestorage

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.fragment.app.DialogFragment
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.texts
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.waitFor
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.bottomsheet.ActionBottomSheetDialogFragment
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.ui.HostActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** A photo taken with the camera app for the files section: the camera permission, the camera, the upload. */
@RunWith(RobolectricTestRunner::class)
class PhotoUploadTest {
    private val setup = StorageTestSetup()

    @After
    fun stop() = setup.server.stop()

    /**
     * The storage tab must hold exactly one SmartDriveFragment; the action sheet lives in its
     * child fragment manager.
     */
    private fun section(activity: HostActivity) = activity.supportFragmentManager.fragments.filterIsInstance<SmartDriveFragment>().single()

    /** Taps "+" and gives the sheet of actions. */
    private fun addSheet(activity: HostActivity): Dialog {
        activity.findViewById<View>(R.id.smartdrive_add_button).performClick()
        waitFor { section(activity).childFragmentManager.findFragmentByTag(ActionBottomSheetDialogFragment.TAG) != null }
        // The sheet fragment is found by tag first; idling the main looper then runs pending work
        // so its dialog exists before the !! below.
        ShadowLooper.idleMainLooper()
        return (section(activity).childFragmentManager.findFragmentByTag(ActionBottomSheetDialogFragment.TAG) as DialogFragment).dialog!!
    }

    private fun takePhoto(activity: HostActivity) = addSheet(activity).findViewById<View>(R.id.menu_take_photo).performClick()

    /** The camera app's part: it writes the photo where it was asked to. */
    private fun camera(activity: HostActivity, photo: ByteArray) {
        // peek leaves the intent queued; the next line takes it.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        @Suppress("DEPRECATION")
        activity.contentResolver.openOutputStream(camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(photo) }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
    }

    @Test
    fun aPhotoIsTakenAfterThePermissionIsGrantedAndUploadedIntoTheFolder() {
        shadowOf(setup.context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        Robolectric.buildActivity(HostActivity::class.java).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val activity = controller.get()
            val root = activity.window.decorView
            waitFor { "This folder is empty" in texts(root) }
            takePhoto(activity)
            // Without the permission, tapping the camera entry must request CAMERA and nothing
            // else.
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
            // Answering with a denial must lead to the explaining text awaited below.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            // Drops whatever was started so far, so camera later takes the capture intent of the
            // second attempt.
            shadowOf(activity).clearNextStartedActivities()
            waitFor { "Allow the camera to take a photo to upload" in texts(root) }

            // Granted on the application, so the second tap is expected to start the capture
            // intent that camera waits for.
            shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
            takePhoto(activity)
            val photo = byteArrayOf(1, 2, 3, 4)
            camera(activity, photo)

            // The upload shows up under a generated name that starts with IMG_ and ends with .jpg.
            // That name is read back from the list to look the file up on the server.
            waitFor { texts(root).any { it.startsWith("IMG_") && it.endsWith(".jpg") } }
            val name = texts(root).first { it.startsWith("IMG_") }
            assertArrayEquals(photo, setup.server.find(setup.login, name)!!.content)
        }
    }

    @Test
    fun inPhotosTheSheetOffersNoNewFolderAndATakenPhotoGoesIntoTheRoot() {
        shadowOf(setup.context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        // The permission is granted before the activity starts, so the first tap on the camera
        // entry is expected to reach the camera.
        shadowOf(setup.context as Application).grantPermissions(Manifest.permission.CAMERA)
        Robolectric.buildActivity(HostActivity::class.java).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val activity = controller.get()
            val root = activity.window.decorView
            // Index 3 switches to the photos section, whose empty state is the text awaited next.
            section(activity).switchFragment(3)
            waitFor { "No photos or videos yet" in texts(root) }
            val sheet = addSheet(activity)
            // In this section the sheet hides the new folder entry.
            assertEquals(View.GONE, sheet.findViewById<View>(R.id.menu_new_folder).visibility)
            sheet.findViewById<View>(R.id.menu_take_photo).performClick()
            camera(activity, byteArrayOf(5, 6))

            waitFor { texts(root).any { it.startsWith("IMG_") } }
            // Found by the bare name, the same form as for a file in the root, so a photo taken
            // here lands in the root.
            assertArrayEquals(byteArrayOf(5, 6), setup.server.find(setup.login, texts(root).first { it.startsWith("IMG_") })!!.content)
        }
    }
}
