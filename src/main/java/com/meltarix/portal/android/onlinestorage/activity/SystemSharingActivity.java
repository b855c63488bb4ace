/*
 * Activity that takes all its behaviour unchanged from the target operation activity.
 */
package com.meltarix.portal.android.onlinestorage.activity;

public class SystemSharingActivity extends TargetOperationActivity {
}
