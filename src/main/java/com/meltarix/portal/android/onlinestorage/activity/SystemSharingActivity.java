package com.meltarix.portal.android.onlinestorage.activity;

/**
 * The target picker for content shared from the system's share sheet, where the user may also
 * pick the account; name conflicts are resolved by keeping both.
 */
public class SystemSharingActivity extends TargetOperationActivity {
}
