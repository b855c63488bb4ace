/*
 * Names the database tables and builds the content URIs under the app's authority that
 * StorageDatabase notifies on change: one per account and folder, and one per account quota.
 * SystemFolder maps a resource id to root, trash or neither using the communicator's aliases.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db;

import android.net.Uri;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator;
import com.meltarix.portal.mail.BuildConfig;

public final class Contract {
    public static final Uri BASE_URI = Uri.parse("content://" + BuildConfig.APPLICATION_ID + ".onlinestorage");

    public static final String TABLE_RESOURCES = "resources";
    public static final String TABLE_QUOTAS = "quotas";
    public static final String TABLE_SORT_ORDERS = "sort_orders";

    private Contract() {
    }

    public static Uri resourcesUri(String accountId, String parentId) {
        // appendPath encodes each part, so an id containing a slash stays one path segment.
        return BASE_URI.buildUpon().appendPath("resource").appendPath(accountId).appendPath(parentId).build();
    }

    public static Uri quotaUri(String accountId) {
        return BASE_URI.buildUpon().appendPath("quota").appendPath(accountId).build();
    }

    public enum SystemFolder {
        NONE, ROOT, TRASH;

        public static SystemFolder of(String resourceId) {
            if (SmartDriveCommunicator.getAliases().getRoot().equals(resourceId)) {
                return ROOT;
            }
            // Any id other than the two aliases, including null, gives NONE.
            return SmartDriveCommunicator.getAliases().getTrash().equals(resourceId) ? TRASH : NONE;
        }
    }

    public enum QUOTA_TYPES {
        CONTENT_SIZE
    }
}
