/*
 * Shows one online-storage folder on a full screen. The toolbar title is the folder name and the
 * up button is a close icon. Callers open it through the static helpers, which pack the parent id,
 * the parent name and an optional resource id to scroll to into Intent extras. onCreate reads
 * these back and hands them to the injected ResourceExplorerProvider, which builds the list
 * fragment. Back and the toolbar home button both go through goUpInFragmentOrFinish, which lets
 * that fragment step up a level first and finishes the activity only when it does not.
 */
package com.meltarix.portal.android.onlinestorage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.meltarix.portal.android.onlinestorage.explorer.type.BrowserFragment;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.ResourceExplorerProvider;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.ResourceBrowserFragment;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection;

import javax.inject.Inject;

public class ResourceBrowserActivity extends AppCompatActivity {

    /**
     * Extra keys shared by the start helpers and onCreate; the id and name are required, while the
     * scroll target may be absent.
     */
    public static final String PARENT_RESOURCE_ID = "parentResId";

    public static final String PARENT_RESOURCE_NAME = "parentResName";

    public static final String SCROLL_TO_RESOURCE_ID = "targetResourceId";

    /**
     * Injected field; it is null until the inject call in onCreate and must stay non-private so
     * the injector can assign it.
     */
    @Inject
    Tracker tracker;

    @Inject
    ResourceExplorerProvider resourceExplorerProvider;

    public static void startActivity(final Activity activity, final String parentResourceId, final String parentResourceName, final String resourceIdToScrollTo) {
        Intent intent = new Intent(activity, ResourceBrowserActivity.class);
        intent.putExtra(PARENT_RESOURCE_ID, parentResourceId);
        intent.putExtra(PARENT_RESOURCE_NAME, parentResourceName);
        intent.putExtra(SCROLL_TO_RESOURCE_ID, resourceIdToScrollTo);
        activity.startActivity(intent);
    }

    public static void startActivity(final Activity activity, final String parentResourceId, final String parentResourceName) {
        // Passes null as the scroll target, which onCreate accepts because only the id and name
        // are checked.
        startActivity(activity, parentResourceId, parentResourceName, null);
    }

    public static void startActivityForResult(final Fragment fragment, final String parentResourceId, final String parentResourceName) {
        Intent intent = new Intent(fragment.getContext(), ResourceBrowserActivity.class);
        intent.putExtra(PARENT_RESOURCE_ID, parentResourceId);
        intent.putExtra(PARENT_RESOURCE_NAME, parentResourceName);
        // Uses request code 0 and sets no scroll target on this path.
        fragment.startActivityForResult(intent, 0);
    }

    /**
     * Builds the same Intent without starting it, for callers that launch it themselves; it also
     * carries no scroll target.
     */
    public static Intent getActivityIntent(final Context context, final String parentResourceId, final String parentResourceName) {
        Intent intent = new Intent(context, ResourceBrowserActivity.class);
        intent.putExtra(PARENT_RESOURCE_ID, parentResourceId);
        intent.putExtra(PARENT_RESOURCE_NAME, parentResourceName);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_activity_resourcebrowser);
        // Injection has to happen before the provider is used below to create the fragment.
        ComponentProvider.getApplicationComponent().inject(this);

        Bundle extras = getIntent().getExtras();
        // The id and name must both be present, since getString returns null for a missing key;
        // the scroll target is not checked and may be null.
        if (extras == null || extras.getString(PARENT_RESOURCE_ID) == null ||
                extras.getString(PARENT_RESOURCE_NAME) == null) {
            throw new IllegalStateException("Activity needs a resource breadcrumb");
        }
        String parentResourceId = extras.getString(PARENT_RESOURCE_ID);
        String parentResourceName = extras.getString(PARENT_RESOURCE_NAME);
        String targetResourceId = extras.getString(SCROLL_TO_RESOURCE_ID);

        setupToolbar(parentResourceName);

        // On recreation the FragmentManager restores the existing fragment under its tag, so
        // adding it again would put a second list into the container.
        if (savedInstanceState == null) {
            Fragment fragment = resourceExplorerProvider.provideBrowserExplorerFragment(parentResourceId, parentResourceName, targetResourceId);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, resourceExplorerProvider.provideBrowserExplorerFragmentTag()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the file-list screen each time the activity comes to the front, including
        // returns from other screens.
        tracker.callTracker(TrackerSection.PI_FILE_LIST);
    }

    private void setupToolbar(final String parentResourceName) {
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(true);
            supportActionBar.setTitle(parentResourceName);
            // The home button shows a close icon with a matching content description, but a tap
            // still goes through goUpInFragmentOrFinish.
            supportActionBar.setHomeAsUpIndicator(R.drawable.cloud_ic_action_close);
            supportActionBar.setHomeActionContentDescription(R.string.close);
        }
    }

    @Override
    public void onBackPressed() {
        goUpInFragmentOrFinish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item == null) {
            return false;
        }
        int itemId = item.getItemId();
        // Only the home item is handled; any other item returns false so other handlers can take
        // it.
        if (itemId == android.R.id.home) {
            return goUpInFragmentOrFinish();
        } else {
            return false;
        }
    }

    /**
     * Always returns true, so a home click counts as handled whether the fragment moved up a level
     * or the activity finished. The fragment is looked up by the same tag used when adding it. If
     * it is neither known type, isPopped stays false and the activity finishes.
     */
    private boolean goUpInFragmentOrFinish() {
        boolean isPopped = false;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                resourceExplorerProvider.provideBrowserExplorerFragmentTag()
        );
        if (fragment instanceof BrowserFragment) {
            isPopped = ((BrowserFragment) fragment).backPressed();
        } else if (fragment instanceof ResourceBrowserFragment) {
            isPopped = ((ResourceBrowserFragment) fragment).goUp();
        }
        if (!isPopped) {
            finish();
        }
        return true;
    }
}
