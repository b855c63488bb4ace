package com.meltarix.portal.android.onlinestorage

import android.Manifest
import android.app.Activity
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

/** A photo taken with the camera app for the files section: the camera permission, the camera, the upload. */
@RunWith(RobolectricTestRunner::class)
class PhotoUploadTest {
    private val setup = StorageTestSetup()

    @After
    fun stop() = setup.server.stop()

    private fun takePhoto(activity: HostActivity) {
        activity.findViewById<View>(R.id.smartdrive_add_button).performClick()
        val section = activity.supportFragmentManager.fragments.filterIsInstance<SmartDriveFragment>().single()
        waitFor { section.childFragmentManager.findFragmentByTag(ActionBottomSheetDialogFragment.TAG) != null }
        (section.childFragmentManager.findFragmentByTag(ActionBottomSheetDialogFragment.TAG) as DialogFragment)
            .dialog!!.findViewById<View>(R.id.menu_take_photo).performClick()
    }

    @Test
    fun aPhotoIsTakenAfterThePermissionIsGrantedAndUploadedIntoTheFolder() {
        shadowOf(setup.context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        Robolectric.buildActivity(HostActivity::class.java).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val activity = controller.get()
            val root = activity.window.decorView
            waitFor { "This folder is empty" in texts(root) }
            takePhoto(activity)
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            shadowOf(activity).clearNextStartedActivities()
            waitFor { "Allow the camera to take a photo to upload" in texts(root) }

            shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
            takePhoto(activity)
            waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
            val camera = shadowOf(activity).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
            // the camera app's part: it writes the photo where it was asked to
            val photo = byteArrayOf(1, 2, 3, 4)
            @Suppress("DEPRECATION")
            activity.contentResolver.openOutputStream(camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(photo) }
            shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)

            waitFor { texts(root).any { it.startsWith("IMG_") && it.endsWith(".jpg") } }
            val name = texts(root).first { it.startsWith("IMG_") }
            assertArrayEquals(photo, setup.server.find(setup.login, name)!!.content)
        }
    }
}
