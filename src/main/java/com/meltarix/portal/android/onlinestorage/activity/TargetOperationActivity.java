/*
 * Lets the user pick a destination folder for a copy, move or add, or pick a file, using a target
 * list fragment with insert and abort buttons below it. The static helpers build the copy and move
 * intents. They store the source resources in DataHelper under a DataType key, and only that key,
 * the operation name and the source parent id travel in the Intent. Share intents from other apps
 * carry no operation, so buildTargetOperationView derives one from the action and extras. The
 * fragment reads its inputs through getIntentSources, getOperation and getSourceContainer when the
 * insert button or a permission result calls triggerOperation. The cached resources are removed in
 * onPause, but only once the activity is finishing.
 */
package com.meltarix.portal.android.onlinestorage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.meltarix.portal.android.onlinestorage.explorer.type.TargetOperationFragment;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.ResourceExplorerProvider;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.EmptyStateAnimation;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.EmptyStateViewManager;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.TargetResourceListFragment;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection;
import com.meltarix.portal.android.onlinestorage.utils.AndroidPermissions;
import com.meltarix.portal.android.onlinestorage.utils.DataHelper;
import com.meltarix.portal.android.onlinestorage.utils.LoginHelper;
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.LockTaskMode;
import com.meltarix.portal.android.onlinestorage.utils.ui.CloudSnackbar;
import com.meltarix.portal.android.onlinestorage.utils.ui.SnackbarModel;
import com.meltarix.portal.android.onlinestorage.utils.ui.StyledToast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;

import timber.log.Timber;

public class TargetOperationActivity extends BaseFileListActivity implements View.OnClickListener {

    /**
     * Operation names stored under EXTRA_OPERATION; they decide the title, whether the insert
     * button shows, and the tracking parameter.
     */
    public static final String OPERATION_ADD = "add";

    public static final String OPERATION_SELECT_FILE = "select_file";

    public static final String OPERATION_COPY = "copy";

    public static final String OPERATION_COPY_AUTO_RENAME = "copy_auto_rename";

    public static final String OPERATION_MOVE = "move";

    public static final String EXTRA_OPERATION = "operation";

    public static final String EXTRA_SOURCE_PARENT = "source_parent";

    /**
     * Request code checked in onActivityResult: a cancelled result finishes the activity, and any
     * other result rebuilds the view.
     */
    public static final int REQUESTCODE_LOGIN = 500;

    /**
     * Request codes used by the copy and move launchers, so the calling fragment can tell the two
     * results apart.
     */
    public static final int CODE_SELECT_COPY_TARGET = 103;

    public static final int CODE_SELECT_MOVE_TARGET = 104;

    @Inject
    LoginHelper loginHelper;

    @Inject
    Tracker tracker;

    @Inject
    CloudSnackbar cloudSnackbar;

    @Inject
    protected ResourceExplorerProvider resourceExplorerProvider;

    private Button btnInsert;

    private TextView title;

    /**
     * Anchor view for the permission snackbar.
     */
    private View rootView;

    /**
     * Taken from the Intent extra, or derived from the share action when the extra is absent; it
     * may stay null.
     */
    private String operation;

    /**
     * Id of the folder the sources came from, read from EXTRA_SOURCE_PARENT; it is null for share
     * intents, which do not set it.
     */
    private String sourceContainer;

    public static Intent getCopyIntent(final Context context,
                                       final Collection<Resource> sources,
                                       final String sourceParentId,
                                       final boolean copyAutoRename) {
        // For example, copyAutoRename true gives the operation "copy_auto_rename" and false gives
        // "copy"; both show the copy title.
        return getIntent(context, sources, sourceParentId, copyAutoRename ? OPERATION_COPY_AUTO_RENAME : OPERATION_COPY);
    }

    public static Intent getMoveIntent(final Context context, final Collection<Resource> sources, final String sourceParentId) {
        return getIntent(context, sources, sourceParentId, OPERATION_MOVE);
    }

    public static Intent getAddIntent(final Context context, final List<Uri> uriStream) {
        Intent intent = new Intent(context, TargetOperationActivity.class);
        // Copies the list into an ArrayList because putParcelableArrayListExtra accepts only that
        // type.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(uriStream));
        intent.putExtra(EXTRA_OPERATION, OPERATION_ADD);
        return intent;
    }

    public static void startActivityForCopy(final Fragment fragment,
                                            final Collection<Resource> sources,
                                            final String containerId,
                                            final boolean copyAutoRename) {
        fragment.startActivityForResult(
                getCopyIntent(fragment.getContext(), sources, containerId, copyAutoRename), CODE_SELECT_COPY_TARGET);
    }

    public static void startActivityForMove(final Fragment fragment, final Collection<Resource> sources, final String containerId) {
        fragment.startActivityForResult(getMoveIntent(fragment.getContext(), sources, containerId), CODE_SELECT_MOVE_TARGET);
    }

    private static Intent getIntent(final Context context,
                                    final Collection<Resource> sources,
                                    final String sourceParentId,
                                    final String operationKey) {
        Intent intent = new Intent(context, TargetOperationActivity.class);
        // The resources are not parceled into the Intent. They go into DataHelper under
        // SELECTABLE_ITEM, and the Intent carries only that key, which getIntentSources and
        // cleanDataHelper use to find them. Every copy or move launch uses this same key.
        List<Resource> resources = new ArrayList<>(sources);
        DataHelper.DataType dataType = DataHelper.DataType.SELECTABLE_ITEM;
        DataHelper.putResources(dataType, resources);
        intent.putExtra("INTENT_EXTRA_CACHE_DATA_TYPE", dataType);
        intent.putExtra(EXTRA_OPERATION, operationKey);
        intent.putExtra(EXTRA_SOURCE_PARENT, sourceParentId);
        return intent;
    }

    /**
     * Empty override, so requests from the base class to show the drawer indicator have no effect
     * on this screen.
     */
    @Override
    public void setDrawerIndicatorEnabled(final boolean enable) {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_activity_targetoperation);
        // Injection must happen before buildTargetOperationView, which uses the provider, the
        // login helper and the tracker.
        ComponentProvider.getApplicationComponent().inject(this);
        buildTargetOperationView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends, for example, "operation=move"; a null operation is sent as "operation=null"
        // through string concatenation.
        String params = "operation=" + operation;
        tracker.callTracker(getPixel(), params);

    }

    /**
     * Package-private hook that supplies the tracking section used in onResume.
     */
    TrackerSection getPixel() {
        return TrackerSection.PI_TARGET_LIST;
    }

    @Override
    public Boolean canRedirectToLogin() {
        return false;
    }

    /**
     * Runs from onCreate and again after a login result, so each step must tolerate state left by
     * an earlier run.
     */
    @SuppressLint("CheckResult")
    private void buildTargetOperationView() {
        rootView = findViewById(R.id.target_operation_root_view);
        title = findViewById(R.id.title);
        EmptyStateViewManager emptyStateViewManager = new EmptyStateViewManager(findViewById(R.id.empty_state_container));

        // When getClient() returns null, the list is not added and the empty state offers a login
        // button instead; a non-null client gets the target list and an enabled insert button.
        boolean canLogin = getClient() == null;
        btnInsert = findViewById(R.id.insertButton);
        Button btnAbort = findViewById(R.id.abortButton);
        btnInsert.setOnClickListener(this);
        btnAbort.setOnClickListener(this);

        if (!canLogin) {
            // The tag check stops a second run, after login or on recreation, from adding another
            // list fragment. commitAllowingStateLoss lets the commit go through even after state
            // has been saved.
            if (getSupportFragmentManager().findFragmentByTag("list") == null) {
                Fragment fragment = resourceExplorerProvider.provideTargetResourceExplorerFragmentInstance();
                getSupportFragmentManager().beginTransaction().add(R.id.main_activity_fragment_container, fragment, "list").commitAllowingStateLoss();
            }
            emptyStateViewManager.setVisible(false);
            btnInsert.setEnabled(true);
        } else {
            emptyStateViewManager.setVisible(true);
            btnInsert.setEnabled(false);
            emptyStateViewManager.showState(
                    R.string.cloud_share_target_account_not_supported_tile,
                    R.string.cloud_share_target_account_not_supported_subtitle,
                    new EmptyStateAnimation.LottieAnimation(R.raw.cloud_missing_account, false),
                    R.string.cloud_txt_login,
                    () -> {
                        // Passes this activity's own Intent to the login request; the lambda
                        // returns Unit because the callback is a Kotlin function type.
                        loginHelper.startLoginActivityIfNoAccountAvailable(this, getIntent());
                        return Unit.INSTANCE;
                    }
            );
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            operation = bundle.getString(EXTRA_OPERATION);
        }

        // No explicit operation means another app opened the activity. In lock task mode it
        // finishes at once, but finish() does not end this method, so the title and source
        // container are still set below with a null operation.
        if (operation == null) {
            if (LockTaskMode.isAppInLockTaskMode(this)) {
                finish();
            } else {
                String action = getIntent().getAction();
                // The order of checks matters. A send with URI extras becomes an add before the
                // get-content and text checks run, so a send carrying both a stream and text does
                // not fire the text event. Get-content mode becomes file selection, and a plain
                // text send is tracked and also treated as an add. Anything else shows an
                // unsupported-type toast and finishes.
                if (((Intent.ACTION_SEND.equals(action)) || (Intent.ACTION_SEND_MULTIPLE.equals(action)))
                        && hasUris()) {
                    operation = OPERATION_ADD;
                } else if (isGetContentMode()) {
                    operation = OPERATION_SELECT_FILE;
                } else if ((Intent.ACTION_SEND.equals(action)) && (hasText())) {
                    tracker.callTracker(TrackerSection.EVENT_IMPORT_TEXT);
                    operation = OPERATION_ADD;
                } else {
                    tracker.callTracker(TrackerSection.EVENT_IMPORT_NON_SUPPORTED_FILE);
                    showToast(R.string.cloud_dialog_error_unsupported_file_type);
                    finish();
                }
            }
        }

        updateTitle();
        // Read after the operation is settled; it is null for share intents.
        sourceContainer = getIntent().getStringExtra(EXTRA_SOURCE_PARENT);
    }

    /**
     * Any other value, such as null, leaves the title text and button as they were. Select-file
     * hides the insert button and add shows it again, which matters when the view is rebuilt.
     */
    private void updateTitle() {
        if (OPERATION_COPY.equals(operation) || OPERATION_COPY_AUTO_RENAME.equals(operation)) {
            title.setText(R.string.cloud_title_dialog_copy);
        } else if (OPERATION_MOVE.equals(operation)) {
            title.setText(R.string.cloud_title_dialog_move);
        } else if (OPERATION_SELECT_FILE.equals(operation)) {
            title.setText(R.string.cloud_select_file);
            btnInsert.setVisibility(View.GONE);
        } else if (OPERATION_ADD.equals(operation)) {
            title.setText(R.string.cloud_select_destination);
            btnInsert.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasUris() {
        Bundle extra = getIntent().getExtras();
        // The cache key also counts, so an intent from the copy or move helpers passes this check
        // too.
        return extra != null && (extra.containsKey(Intent.EXTRA_STREAM) ||
                extra.containsKey("INTENT_EXTRA_CACHE_DATA_TYPE"));
    }

    private boolean hasText() {
        Bundle extra = getIntent().getExtras();
        return extra != null && extra.containsKey(Intent.EXTRA_TEXT);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUESTCODE_LOGIN:
                // Cancelling login ends the activity. Any other result builds the view again, so
                // the list can replace the login state if a client is now available.
                if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                } else {
                    buildTargetOperationView();
                }
                break;
            default:
                break;
        }
        // Every request code, including the login one, is passed on to super as well.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.insertButton) {
            triggerOperation();
        } else if (id == R.id.abortButton) {
            finish();

        } else {
            Timber.e("unknown element clicked");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleans up only when finishing, because getIntentSources reads the cached sources from
        // DataHelper and they must survive ordinary pauses and recreation.
        if (isFinishing()) {
            cleanDataHelper();
        }
    }

    private void cleanDataHelper() {
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // getIntent stores the key as a Serializable extra; intents without it, such as share
            // intents, leave the store untouched.
            DataHelper.DataType dataType = (DataHelper.DataType) extra.getSerializable("INTENT_EXTRA_CACHE_DATA_TYPE");
            if (dataType != null) {
                DataHelper.removeResources(dataType);
                // Removes both the resource entry and the URI entry for the key.
                DataHelper.removeUriList(dataType);
            }
        }
    }

    /**
     * Returns a new list copied from the cached one, so callers can change it without touching the
     * store. It never returns null and falls back to an empty list when the key or the entry is
     * missing.
     */
    public List<Resource> getIntentSources() {
        List<Resource> sources = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            DataHelper.DataType dataType = (DataHelper.DataType) extras.getSerializable("INTENT_EXTRA_CACHE_DATA_TYPE");
            if (dataType != null) {
                List<Resource> resources = DataHelper.getResources(dataType);
                if (resources != null) {
                    sources = new ArrayList<>(resources);
                }
            } else {
                Timber.w("TargetOperationActivity was started with intent without INTENT_EXTRA_CACHE_DATA_TYPE extras");
            }
        }
        if (sources == null) {
            Timber.w("sources from DataHelper is null. Will use empty list instead to avoid NPE");
            sources = new ArrayList<>();
        }
        return sources;
    }

    public String getOperation() {
        return operation;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. A denial shows a non-persistent snackbar that leads to
        // the app settings. A grant, or an empty result array, runs the operation.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            cloudSnackbar.show(new SnackbarModel.Builder()
                    .view(rootView)
                    .text(R.string.cloud_read_storage_permission_rational)
                    .actionLabel(R.string.cloud_permission_application_settings)
                    .onClickListener(view -> AndroidPermissions.openAppSettings(view.getContext()))
                    .persistent(false)
                    .build());
        } else {
            triggerOperation();
        }
    }

    public String getSourceContainer() {
        return sourceContainer;
    }

    private void showToast(final int messageId) {
        final int duration = Toast.LENGTH_SHORT;
        final Toast toast = StyledToast.make(this, messageId, duration);
        toast.show();
    }

    private void triggerOperation() {
        // The current fragment is looked up by container id, not by the "list" tag. A
        // TargetOperationFragment handles the operation itself; otherwise the base class's
        // container fragment passes it to its file actions manager. Nothing happens if neither
        // exists.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_activity_fragment_container);
        if (fragment instanceof TargetOperationFragment) {
            ((TargetOperationFragment) fragment).triggerOperation(this);
        } else if (getContainerFragment() != null) {
            getContainerFragment().getFileActionsManager().triggerOperation(this);
        }
    }

    @Override
    public void onBackPressed() {
        goUpInFragmentOrFinish();
    }

    /**
     * Always returns true; the activity finishes when the fragment cannot go up a level or is
     * neither known type.
     */
    private boolean goUpInFragmentOrFinish() {
        boolean isPopped = false;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_activity_fragment_container);
        if (fragment instanceof TargetOperationFragment) {
            isPopped = ((TargetOperationFragment) fragment).backPressed();
        } else if (fragment instanceof TargetResourceListFragment) {
            isPopped = ((TargetResourceListFragment) fragment).goUp();
        }
        if (!isPopped) {
            finish();
        }
        return true;
    }

}
