/*
 * Tests automatic media backup against a fake media store provider, the storage server fake and a
 * local monitoring endpoint. The first test walks the login wizard to the photo backup page and
 * grants read permissions. It then follows uploads as media rows are inserted, denies the
 * permission to see backup stop and a resuming worker get scheduled, and grants it again to see
 * the upload resume. The second test seeds backup folders with stored last ids and checks that
 * only newer media of those folders are uploaded and that the new last ids are saved. The
 * provider's insert notifies observers of each new row.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.meltarix.portal.android.mail.login.view.wizard.LoginWizardActivity
import com.meltarix.portal.android.onlinestorage.StorageTestSetup
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.texts
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.waitFor
import com.meltarix.portal.android.onlinestorage.config.MonitoringConfig
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.mediabackup.ui.AutoUploadResumingWorker
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.utils.AndroidPermissions
import com.meltarix.portal.mail.R as MailR
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.monitoring.MonitoringEndpoint

@RunWith(RobolectricTestRunner::class)
class MediaBackupTest {
    private val setup = StorageTestSetup()
    /**
     * Holds the backup folder rows, with each folder's last uploaded photo and video ids.
     */
    private val folders = SyncDatabaseHelper(setup.context)
    private val monitoring = MonitoringEndpoint()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUpMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
    }

    @After
    fun stop() {
        setup.server.stop()
        monitoring.stop()
    }

    @Test
    fun theWizardTurnsTheBackupOnWhichFollowsTheMediaStoreAndPausesWhileThePermissionIsMissing() {
        // A test WorkManager lets the test list unique work and force its delays through the test
        // driver.
        WorkManagerTestInitHelper.initializeTestWorkManager(setup.context)
        // Points monitoring at the local endpoint and turns it on, so the usage entry with
        // location "Backup" can be seen below.
        MonitoringConfig(setup.context).apply { serverUrl = monitoring.baseUrl }.enableMonitoring(true)
        addMedia("images", "before.jpg", "DCIM/Camera/", CAMERA_BUCKET)
        val wizard = Robolectric.buildActivity(LoginWizardActivity::class.java, setup.wizardIntent).setup().get()
        val pager = wizard.findViewById<ViewPager2>(MailR.id.loginWizardViewPager2)
        // Idles the main looper in 100 ms steps until the fragment tagged "f" plus the current
        // pager position has a view, then returns its first text as the page title.
        fun page(): String {
            var title: String? = null
            waitFor {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                title = wizard.supportFragmentManager.findFragmentByTag("f${pager.currentItem}")?.view?.let { texts(it).firstOrNull() }
                title != null
            }
            return title!!
        }
        // Skips wizard pages until the photo backup page is shown.
        while (page() != "Photo backup") wizard.findViewById<View>(MailR.id.loginWizardSkipButton).performClick()
        wizard.findViewById<View>(MailR.id.loginWizardActiveButton).performClick()
        val request = shadowOf(wizard).lastRequestedPermission
        // The request must ask for exactly readPermissions, in the same order.
        assertEquals(AndroidPermissions.readPermissions.toList(), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*AndroidPermissions.readPermissions)
        // A zero-filled array reports every permission as granted, since PERMISSION_GRANTED is 0.
        wizard.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        waitFor { uploaded("before.jpg") != null }
        // After activating backup, the wizard moves on to the News page.
        assertEquals("News", page())

        // This row is added only after backup is on, and the insert's change notification is the
        // only new signal the test gives.
        addMedia("images", "new.jpg", "DCIM/Camera/", CAMERA_BUCKET)
        waitFor { uploaded("new.jpg") != null }
        waitFor { monitoring.entries.any { it["context"]["data"]["location"].asText() == "Backup" } }

        val manager = ComponentProvider.getApplicationComponent().autoUploadManager
        shadowOf(app).denyPermissions(*AndroidPermissions.readPermissions)
        // Added while the permission is denied, so this video must not be uploaded.
        addMedia("video", "paused.mp4", "DCIM/Camera/", CAMERA_BUCKET)
        fun resuming() = WorkManager.getInstance(app).getWorkInfosForUniqueWork(AutoUploadResumingWorker.WORK_NAME).get()
        waitFor { resuming().isNotEmpty() }
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        // Runs the resuming worker now; with the permission still denied, backup stays off and
        // paused.mp4 stays local.
        driver.setInitialDelayMet(resuming().single().id)
        assertFalse(manager.isAutoUploadEnabled())
        assertEquals(null, uploaded("paused.mp4"))

        shadowOf(app).grantPermissions(*AndroidPermissions.readPermissions)
        // Once the permission is granted again, the next periodic run turns backup back on and
        // uploads the pending video.
        driver.setPeriodDelayMet(resuming().single().id)
        waitFor { uploaded("paused.mp4") != null }
        // The provider's openFile writes "video" for any row in the video table.
        assertEquals("video", String(uploaded("paused.mp4")!!.content))
    }

    @Test
    fun uploadsTheNewMediaOfTheEnabledFoldersAndRemembersWhereItStopped() {
        AutoUploadStore(setup.context).isAutoUploadEnabled = true
        // Only Camera and Pictures/ are stored as backup folders. shot.png under
        // Pictures/Screenshots/ has its own bucket yet is still uploaded, while other.jpg under
        // Download/ is not.
        folders.updateFolders(listOf(BackupFolder("DCIM/Camera/", CAMERA_BUCKET, false, lastPhotoId = 1), BackupFolder("Pictures/", 7, true)))
        shadowOf(app).grantPermissions(*AndroidPermissions.readPermissions)
        // The image ids follow insert order: old.jpg 1, new.jpg 2, shot.png 3, other.jpg 4;
        // clip.mp4 is 1 in the video table. old.jpg is not above lastPhotoId 1, so it is skipped.
        addMedia("images", "old.jpg", "DCIM/Camera/", CAMERA_BUCKET)
        addMedia("images", "new.jpg", "DCIM/Camera/", CAMERA_BUCKET)
        addMedia("video", "clip.mp4", "DCIM/Camera/", CAMERA_BUCKET)
        addMedia("images", "shot.png", "Pictures/Screenshots/", 8)
        addMedia("images", "other.jpg", "Download/", 9)

        MediaUploader().startMediaBackup(setup.context)

        waitFor { listOf("new.jpg", "clip.mp4", "shot.png").all { uploaded(it) != null } }
        assertEquals("photo", String(uploaded("new.jpg")!!.content))
        assertEquals(listOf(null, null), listOf(uploaded("old.jpg"), uploaded("other.jpg")))
        val camera = folders.queryEnabledFolders().first { it.path == "DCIM/Camera/" }
        // Camera's last ids become 2 (new.jpg) and 1 (clip.mp4); shot.png's id 3 belongs to the
        // other folder.
        assertEquals(2L to 1L, camera.lastPhotoId to camera.lastVideoId)

        addMedia("images", "later.jpg", "DCIM/Camera/", CAMERA_BUCKET)
        // later.jpg gets image id 5. The absence of "new (1).jpg" shows that new.jpg was not
        // uploaded a second time.
        MediaUploader().startMediaBackup(setup.context)
        waitFor { uploaded("later.jpg") != null }
        assertEquals(null, uploaded("new (1).jpg"))
    }

    /**
     * Server path of an upload, inside the folder named by the autobackup string resource.
     */
    private fun uploaded(name: String) = setup.server.find(setup.login, setup.context.getString(R.string.cloud_autobackup_folder_name) + "/" + name)

    /**
     * Inserts a row through the resolver into the fake provider. Every row gets the same
     * DATE_TAKEN, and the MIME type depends only on the table.
     */
    private fun addMedia(table: String, name: String, path: String, bucket: Long) {
        setup.context.contentResolver.insert(
            Uri.parse("content://media/external/$table/media"),
            ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                put(MediaStore.MediaColumns.RELATIVE_PATH, path)
                put(MediaStore.MediaColumns.BUCKET_ID, bucket)
                put(MediaStore.MediaColumns.DATE_TAKEN, 1_700_000_000_000)
                put(MediaStore.MediaColumns.MIME_TYPE, if (table == "video") "video/mp4" else "image/jpeg")
            },
        )
    }

    /** The device's media store: images and videos in two tables; each file holds "photo" or "video". */
    class MediaStoreProvider : ContentProvider() {
        /**
         * An in-memory database, since create(null) opens no file, holding one table per media
         * kind.
         */
        private lateinit var db: SQLiteDatabase

        override fun onCreate(): Boolean {
            db = SQLiteDatabase.create(null)
            listOf("images", "video").forEach {
                // The column names must match the keys that addMedia puts in its ContentValues.
                db.execSQL("CREATE TABLE $it (_id INTEGER PRIMARY KEY, _display_name TEXT, relative_path TEXT, bucket_id INTEGER, datetaken INTEGER, date_added INTEGER, mime_type TEXT)")
            }
            return true
        }

        private fun table(uri: Uri) = uri.pathSegments[1]

        /**
         * More than three segments means an id was appended: .../images/media/2 has four segments,
         * so the selection becomes "_id = 2".
         */
        private fun itemSelection(uri: Uri, selection: String?) =
            if (uri.pathSegments.size > 3) "_id = ${ContentUris.parseId(uri)}" else selection

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
            db.query(table(uri), projection, itemSelection(uri, selection), selectionArgs, null, null, sortOrder)

        /**
         * Returns the row's URI with the new id appended and notifies observers of that URI.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri =
            ContentUris.withAppendedId(uri, db.insert(table(uri), null, values)).also { context!!.contentResolver.notifyChange(it, null) }

        /**
         * Returns the row's stored mime_type, or null when no row matches.
         */
        override fun getType(uri: Uri): String? = query(uri, arrayOf("mime_type"), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            // Each open writes a new temp file whose content depends only on the table, not on the
            // row.
            val file = File.createTempFile("media", null).apply { writeText(if (table(uri) == "video") "video" else "photo") }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        }

        /**
         * Updates and deletes change nothing and report 0 rows.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    }

    private companion object {
        /**
         * The bucket shared by the camera media rows and the Camera backup folder.
         */
        const val CAMERA_BUCKET = 6L
    }
}
