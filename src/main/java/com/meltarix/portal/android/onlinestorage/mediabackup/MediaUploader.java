/*
 * Finds new photos and videos in the device media store for each enabled backup folder and starts
 * a bulk upload of them. startMediaBackup first requires an auto-backup account and enabled auto
 * upload, then needs read permission; without permission it pauses auto upload, posts the
 * permission state and sends a tracking pixel instead. For each folder it queries images and then
 * videos whose media id is above the folder's stored last id, turning each row into an automatic
 * upload source. The highest id seen becomes the folder's new last id, and the folders are written
 * back so the next run skips media already queued.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.meltarix.portal.android.lib.cursorutil.BetterCursor;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb;
import com.meltarix.portal.android.lib.util.Io;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerStore;
import com.meltarix.portal.android.onlinestorage.transfer.CancellableExecutor;
import com.meltarix.portal.android.onlinestorage.transfer.Source;
import com.meltarix.portal.android.onlinestorage.transfer.service.BulkUploadService;
import com.meltarix.portal.android.onlinestorage.utils.AndroidPermissions;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class MediaUploader {

    /**
     * Used both as the crash breadcrumb resource and as the resource string handed to
     * BulkUploadService.
     */
    private static final String AUTOBACKUP_RESOURCE_PLACEHOLDER = "autobackup";

    @Inject
    SyncDatabaseHelper syncDatabaseHelper;
    @Inject
    Tracker tracker;
    @Inject
    TrackerStore trackerStore;
    @Inject
    AutoUploadManager autoUploadManager;
    @Inject
    BackupTrackingHelper backupTrackingHelper;
    @Inject
    OnlineStorageAccountManager accountManager;
    @Inject
    AutoUploadTrackingHelper autoUploadTrackingHelper;
    @Inject
    AndroidPermissions androidPermissions;
    @Inject
    CancellableExecutor transferServiceExecutor;

    @Inject
    SingleEventStoragePermissionRevokedEventBus singleEventStoragePermissionRevokedEventBus;

    /**
     * Fields are filled only by this injection call, so every injected field is null until the
     * constructor returns.
     */
    public MediaUploader() {
        ComponentProvider.getApplicationComponent().inject(this);
    }

    public void startMediaBackup(Context context) {
        CrashInfo.addBreadcrumb(new GenericBreadcrumb("MediaUploader createBackupMedia", AUTOBACKUP_RESOURCE_PLACEHOLDER));
        // Returns before the permission check, so an inactive backup never pauses auto upload or
        // posts a permission event.
        if (!isMediaBackupActive()) {
            return;
        }

        List<Source> mediaToUpload = new ArrayList<>();

        if (isReadPermissionGranted()) {
            List<BackupFolder> folders = syncDatabaseHelper.queryEnabledFolders();
            // Each folder is scanned for photos before videos, so the shared list holds each
            // folder's photos ahead of its videos.
            for (BackupFolder folder : folders) {
                findPhotosToBackup(context, mediaToUpload, folder);
                findVideosToBackup(context, mediaToUpload, folder);
            }

            backupTrackingHelper.maybeTrackInitialAutoBackup(mediaToUpload);
            // Persists the advanced last ids whether or not any media was found or the upload is
            // then started.
            syncDatabaseHelper.updateFolders(folders);

            // mediaToUpload is filled by methods findPhotosToBackup and findVideosToBackup.
            if (!mediaToUpload.isEmpty()) {
                Timber.v("Uploading photos %s", mediaToUpload);
                startUploadService(context, mediaToUpload);
            }
        } else {
            autoUploadManager.pauseAutoUpload();
            // Posts the value read straight from androidPermissions, not through the overridable
            // isReadPermissionGranted().
            singleEventStoragePermissionRevokedEventBus.post(androidPermissions.isReadPermissionGranted());
            autoUploadTrackingHelper.tryToSendMissingAutoUploadPermissionPixel();
        }
    }

    /**
     * Adds new photos of the folder to the list and advances its last photo id. Since
     * addMediaToUpload returns -1 when nothing is read, the max keeps the old value: with last id
     * 57 and no rows it stays 57, with rows 60 and 63 it becomes 63.
     */
    private void findPhotosToBackup(Context context, List<Source> mediaToUpload, BackupFolder backupFolder) {
        Cursor cursor = null;
        try {
            cursor = findMediaToBackup(context, backupFolder, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, backupFolder.getLastPhotoId());
            // file type 1 marks photos
            backupFolder.setLastPhotoId(
                    Math.max(
                            addMediaToUpload(
                                    cursor,
                                    mediaToUpload,
                                    1,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                            backupFolder.getLastPhotoId()));
        } finally {
            // Runs even when the query or the reading throws, so the cursor is released on every
            // path.
            Io.closeQuietly(cursor);
        }
    }

    /**
     * Same as the photo scan, but over the video collection and the folder's separate last video
     * id.
     */
    private void findVideosToBackup(Context context, List<Source> mediaToUpload, BackupFolder backupFolder) {
        Cursor cursor = null;
        try {
            cursor = findMediaToBackup(context, backupFolder, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, backupFolder.getLastVideoId());
            // file type 0 marks videos
            backupFolder.setLastVideoId(
                    Math.max(
                            addMediaToUpload(
                                    cursor,
                                    mediaToUpload,
                                    0,
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI),
                            backupFolder.getLastVideoId()));
        } finally {
            Io.closeQuietly(cursor);
        }
    }

    /**
     * Chooses a path-prefix query when the folder includes subfolders, otherwise a query on the
     * folder's bucket id.
     */
    private Cursor findMediaToBackup(Context context, BackupFolder backupFolder,  Uri mediaUri, long lastMediaId) {
        Cursor cursor;
        if (backupFolder.includeSubfolders()) {
            Timber.d("Retrieving media including the subfolders of %s", backupFolder.getPath());
            cursor = retrieveCursorOfMediaInBucketIncludingSubfolders(
                    context,
                    mediaUri,
                    backupFolder.getPath(),
                    lastMediaId
            );
        } else {
            Timber.d("Retrieving media using bucket id %s", backupFolder.getPath());
            cursor = retrieveCursorOfMediaInBucket(
                    context,
                    mediaUri,
                    backupFolder.getBucketId(),
                    lastMediaId
            );
        }
        return cursor;
    }

    /**
     * Starts nothing when no auto-backup account exists; the media list is dropped in that case.
     */
    void startUploadService(Context context, List<Source> mediaToUpload) {
        OnlineStorageAccount autobackupAccount = accountManager.getAutobackupAccount();
        if (autobackupAccount != null) {
            BulkUploadService.startAsyncUpload(transferServiceExecutor, context, AUTOBACKUP_RESOURCE_PLACEHOLDER, mediaToUpload, true, autobackupAccount.getAccountId());
        }
    }

    /**
     * Appends one automatic source per cursor row, in cursor order, and returns the highest _ID
     * read, or -1 when the cursor is null or empty. Query results can be null, which is why the
     * null check is needed.
     */
    protected long addMediaToUpload(Cursor cursor, List<Source> mediaToUpload, int filetype, Uri mediaStoreUri) {
        long maxId = -1;
        if (cursor != null) {
            BetterCursor betterCursor = new BetterCursor(cursor);
            while (cursor.moveToNext()) {
                long mediaId = betterCursor.getLong(BaseColumns._ID);
                long date = getDate(betterCursor);
                Uri mediaFileUri = constructMediaFileUri(mediaStoreUri, mediaId);
                mediaToUpload.add(new Source.Automatic(mediaFileUri, mediaId, date, filetype));
                maxId = Math.max(mediaId, maxId);
            }
        }
        return maxId;
    }

    /**
     * Builds the item URI by appending the id, for example id 42 gives the collection URI plus
     * "/42". On Android Q and later it requests the original file, which keeps location metadata
     * unredacted when the app holds that permission.
     */
    private Uri constructMediaFileUri(Uri mediaStoreUri, long mediaId) {
        Uri mediaFileUri = ContentUris.withAppendedId(mediaStoreUri, mediaId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mediaFileUri = MediaStore.setRequireOriginal(mediaFileUri);
        }
        return mediaFileUri;
    }

    /**
     * Prefers the date taken in milliseconds, then the date added, which the media store keeps in
     * seconds, so 1600000000 becomes 1600000000000. If both are zero or negative, the current time
     * is used.
     */
    private long getDate(BetterCursor betterCursor) {
        long date = betterCursor.getLong(MediaStoreColumns.DATE_TAKEN);
        if (date <= 0L) {
            date = betterCursor.getLong(MediaStore.MediaColumns.DATE_ADDED) * 1000L;
        }
        if (date <= 0L) {
            date = System.currentTimeMillis();
        }
        return date;
    }

    /**
     * Delegates to androidPermissions; subclasses can override it to change the check
     * startMediaBackup makes.
     */
    protected boolean isReadPermissionGranted() {
        return androidPermissions.isReadPermissionGranted();
    }

    /**
     * Both conditions must hold; a missing account alone disables backup.
     */
    public boolean isMediaBackupActive() {
        return accountManager.getAutobackupAccount() != null && autoUploadManager.isAutoUploadEnabled();
    }

    /**
     * Uses a strict greater-than, so the row with id startId itself is skipped. For example,
     * startId 57 and bucket 123 give the arguments "57" and "123".
     */
    Cursor retrieveCursorOfMediaInBucket(Context context, Uri gallery, Long bucketId, long startId) {
        String selection = MediaStore.Images.Media._ID + " > ?" + " AND " +
                MediaStore.Images.Media.BUCKET_ID + " = ?";
        List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(String.valueOf(startId));
        selectionArgs.add(String.valueOf(bucketId));
        return getMediaInBucket(context, gallery, selection, selectionArgs);
    }

    /**
     * Matches any stored path that begins with folderPath, which is how media in nested folders is
     * included.
     */
    Cursor retrieveCursorOfMediaInBucketIncludingSubfolders(Context context, Uri gallery, String folderPath, long startId) {
        String selection = MediaStore.Images.Media._ID + " > ?" + " AND " +
                MediaStoreColumns.RELATIVE_OR_ABSOLUTE_PATH + " LIKE ?";
        List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(String.valueOf(startId));
        selectionArgs.add(folderPath + "%");

        return getMediaInBucket(context, gallery, selection, selectionArgs);
    }

    /**
     * Sorts by _ID ascending, so rows arrive in the order their ids were assigned.
     */
    private Cursor getMediaInBucket(Context context, Uri gallery, String selection, List<String> selectionArgs) {
        return context.getContentResolver().query(
                gallery,
                getMediaProjection(),
                selection,
                selectionArgs.toArray(new String[0]),
                MediaStore.Images.Media._ID + " ASC");
    }

    /**
     * Reads only the id, path and two date columns, which addMediaToUpload and getDate need; the
     * image column names are used for both image and video queries.
     */
    private String[] getMediaProjection() {
        return new String[]{
                MediaStore.Images.Media._ID,
                MediaStoreColumns.RELATIVE_OR_ABSOLUTE_PATH,
                MediaStoreColumns.DATE_TAKEN,
                MediaStore.MediaColumns.DATE_ADDED
        };
    }
}
