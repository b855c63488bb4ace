/*
 * Drives an explorer screen. A subclass supplies the NavigationManager holding the folder stack,
 * and this class loads the current folder from the database, refreshes it from the server, and
 * turns user actions into background work or requests for the view, all published through
 * LiveData. initialize must come first, since most methods read navigationManager.
 * requestFolderContent shows stored rows, starts a refresh and records its outcome in
 * refreshedFolders; loadFromDatabase uses that record to choose a loaded, failed or loading state.
 * onCleared ends the Rx work and the coroutine scope.
 */
package com.meltarix.portal.android.onlinestorage.explorer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManager;
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManagerFactory;
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.OpenResourceState;
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.ResourceOpenerDecider;
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogResult;
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameError;
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.targetoperation.GenericTargetOperationPerformer;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment.ScrollPosition;
import com.meltarix.portal.android.onlinestorage.restfsrepository.ResourceRepository;
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper;
import com.meltarix.portal.android.onlinestorage.utils.AndroidPermissions;
import com.meltarix.portal.android.onlinestorage.utils.FileMode;
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.DevicePerformanceIndicator;
import com.meltarix.portal.android.onlinestorage.utils.ui.SnackbarModel;
import com.meltarix.portal.android.onlinestorage.utils.viewmodel.Event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public abstract class ExplorerViewModel extends ViewModel {

    /**
     * An intent and request code put on activityLaunchRequest for the view to start for a result.
     * Copy and move use TargetOperationActivity's codes; the upload picker uses
     * REQUEST_UPLOAD_PICKER.
     */
    public static class ActivityLaunchRequest {
        private final Intent intent;
        private final int requestCode;

        public ActivityLaunchRequest(Intent intent, int requestCode) {
            this.intent = intent;
            this.requestCode = requestCode;
        }

        public Intent getIntent() {
            return intent;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    /**
     * What the upload dialog needs, set on uploadDialog; uploadSelectedFiles passes false for both
     * flags.
     */
    public static class UploadPayload {
        private final AccountId accountId;
        private final String targetFolderResourceId;
        private final List<Uri> uris;
        private final boolean dialogShouldCloseActivity;
        private final boolean sharedFromAnotherApp;

        public UploadPayload(AccountId accountId, String targetFolderResourceId, List<Uri> uris,
                boolean dialogShouldCloseActivity, boolean sharedFromAnotherApp) {
            this.accountId = accountId;
            this.targetFolderResourceId = targetFolderResourceId;
            this.uris = uris;
            this.dialogShouldCloseActivity = dialogShouldCloseActivity;
            this.sharedFromAnotherApp = sharedFromAnotherApp;
        }

        public AccountId getAccountId() {
            return accountId;
        }

        public String getTargetFolderResourceId() {
            return targetFolderResourceId;
        }

        public List<Uri> getUris() {
            return uris;
        }

        public boolean getDialogShouldCloseActivity() {
            return dialogShouldCloseActivity;
        }

        public boolean getSharedFromAnotherApp() {
            return sharedFromAnotherApp;
        }
    }

    public static class ProgressDetail {
        private final GenericTargetOperationPerformer operationPerformer;
        private final String progressTitle;
        private final String progressText;

        public ProgressDetail(GenericTargetOperationPerformer operationPerformer, String progressTitle, String progressText) {
            this.operationPerformer = operationPerformer;
            this.progressTitle = progressTitle;
            this.progressText = progressText;
        }

        public GenericTargetOperationPerformer getOperationPerformer() {
            return operationPerformer;
        }

        public String getProgressTitle() {
            return progressTitle;
        }

        public String getProgressText() {
            return progressText;
        }
    }

    public static class ConflictDetail {
        private final ProgressDetail progressDetail;
        private final int numberOfConflictingItems;

        public ConflictDetail(ProgressDetail progressDetail, int numberOfConflictingItems) {
            this.progressDetail = progressDetail;
            this.numberOfConflictingItems = numberOfConflictingItems;
        }

        public ProgressDetail getProgressDetail() {
            return progressDetail;
        }

        public int getNumberOfConflictingItems() {
            return numberOfConflictingItems;
        }
    }

    /**
     * Event bus tag that the name dialog's results arrive under. listenToNameDialog subscribes
     * with it, so the dialog must post with the same tag.
     */
    public static final String NAME_DIALOG_TAG = "EXPLORER_NAME_DIALOG_EVENT_BUS_TAG";

    public static final int REQUEST_UPLOAD_PICKER = 101;

    protected final ExplorerRepository explorerRepository;
    protected final OnlineStorageAccountManager onlineStorageAccountManager;
    protected final ContainerEvents containerEvents;
    protected final FolderContentStateMachine folderContentStateMachine;
    protected final ResourceRepository resourceRepository;
    protected final TransferHelper transferHelper;
    protected final AndroidPermissions androidPermissions;
    protected final Tracker tracker;
    protected final Context context;
    protected final ResourceOpenerDecider resourceOpenerDecider;
    private final DevicePerformanceIndicator devicePerformanceIndicator;
    private final CoroutineScope scope;

    /**
     * setValue on these needs the main thread. Rx results in this class reach them only after
     * observeOn(AndroidSchedulers.mainThread()).
     */
    protected final MutableLiveData<Throwable> error = new MutableLiveData<>();
    protected final MutableLiveData<FolderContentState> folderContent = new MutableLiveData<>();
    protected final MutableLiveData<Integer> snackbar = new MutableLiveData<>();
    protected final MutableLiveData<SnackbarModel.Builder> snackbarWithAction = new MutableLiveData<>();
    protected final MutableLiveData<String> title = new MutableLiveData<>();
    protected final MutableLiveData<Boolean> showLoading = new MutableLiveData<>();
    protected final MutableLiveData<Boolean> requestWritePermission = new MutableLiveData<>();
    protected final MutableLiveData<Boolean> requestReadPermission = new MutableLiveData<>();
    protected final MutableLiveData<ActivityLaunchRequest> activityLaunchRequest = new MutableLiveData<>();
    protected final MutableLiveData<Resource> renameDialog = new MutableLiveData<>();
    protected final MutableLiveData<Boolean> createDialog = new MutableLiveData<>();
    protected final MutableLiveData<UploadPayload> uploadDialog = new MutableLiveData<>();
    protected final MutableLiveData<ResourceNameError> renameError = new MutableLiveData<>();
    /**
     * Holds every Rx subscription this class makes, so onCleared can end them together.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Null until initialize. That null is the check that makes a later initialize keep the
     * existing stack and observation.
     */
    private NavigationManager navigationManager;
    /**
     * The pending name dialog subscription, replaced each time a dialog opens.
     */
    private Disposable nameDialogResult;
    /**
     * Outcome of the last finished server refresh per "accountId/folderId": true means it
     * succeeded, false means it failed, and absent means none has finished yet.
     */
    private final Map<String, Boolean> refreshedFolders = new HashMap<>();
    /**
     * Key of the folder last shown, used to spot a switch of folder or account.
     */
    private String shownFolderId;
    /**
     * Number of the latest loadFromDatabase call; only the result carrying this number is shown.
     */
    private int lastLoad;

    public ExplorerViewModel(ExplorerRepository explorerRepository,
            OnlineStorageAccountManager onlineStorageAccountManager,
            DevicePerformanceIndicator devicePerformanceIndicator,
            ContainerEvents containerEvents,
            FolderContentStateMachine folderContentStateMachine,
            ResourceRepository resourceRepository,
            TransferHelper transferHelper,
            AndroidPermissions androidPermissions,
            Tracker tracker,
            Context context,
            ResourceOpenerDecider resourceOpenerDecider,
            CoroutineScope scope) {
        this.explorerRepository = explorerRepository;
        this.onlineStorageAccountManager = onlineStorageAccountManager;
        this.devicePerformanceIndicator = devicePerformanceIndicator;
        this.containerEvents = containerEvents;
        this.folderContentStateMachine = folderContentStateMachine;
        this.resourceRepository = resourceRepository;
        this.transferHelper = transferHelper;
        this.androidPermissions = androidPermissions;
        this.tracker = tracker;
        this.context = context;
        this.resourceOpenerDecider = resourceOpenerDecider;
        this.scope = scope;
    }

    /**
     * The trash system folder always gets the localized trash title, whatever its name. A null
     * name gives an empty title.
     */
    public String getTitle() {
        Resource folder = navigationManager.getCurrentNavigationSegment().getResource();
        if (folder.getSystemFolder() == Contract.SystemFolder.TRASH) {
            return context.getString(R.string.cloud_drawer_trash);
        }
        return folder.getName() == null ? "" : folder.getName();
    }

    /**
     * Called once from initialize with the saved state, which may be null on a first start. The
     * result becomes the folder stack for this view model's life.
     */
    protected abstract NavigationManager getNavigationManager(@Nullable Bundle savedInstanceState);

    public DevicePerformanceIndicator getDevicePerformanceIndicator() {
        return devicePerformanceIndicator;
    }

    public void initialize(@Nullable Bundle savedInstanceState) {
        if (navigationManager == null) {
            navigationManager = getNavigationManager(savedInstanceState);
            startObservation();
        }
    }

    protected void startObservation() {
        // loadFromDatabase is the onChange callback, so each database or view-mode change that the
        // filter passes reloads the current folder.
        explorerRepository.observeChanges(scope, this, this::loadFromDatabase);
    }

    public NavigationManager getNavigationManager() {
        return navigationManager;
    }

    public FolderContentStateMachine getFolderContentStateMachine() {
        return folderContentStateMachine;
    }

    public ResourceOpenerDecider getResourceOpenerDecider() {
        return resourceOpenerDecider;
    }

    public OnlineStorageAccountManager getOnlineStorageAccountManager() {
        return onlineStorageAccountManager;
    }

    public String getCurrentResourceId() {
        return navigationManager.getCurrentNavigationSegment().getResource().getResourceId();
    }

    public boolean isRoot() {
        return navigationManager.isRoot();
    }

    @Nullable
    public ScrollPosition getCurrentScrollPosition() {
        return navigationManager.getCurrentScrollPosition();
    }

    public void setCurrentScrollPosition(@Nullable ScrollPosition scrollPosition) {
        navigationManager.setCurrentScrollPosition(scrollPosition);
    }

    public void storeNavigation(Bundle outState) {
        // Writes the segments into outState through NavigationManagerFactory, so they can be
        // restored from the saved state.
        NavigationManagerFactory.INSTANCE.storeNavigationSegments(outState, navigationManager.getNavigationSegments());
    }

    /**
     * The steps run in this order: reset the state if the folder changed, set the title, show
     * stored rows at once, then refresh from the server.
     */
    public void requestFolderContent() {
        String folderId = getCurrentResourceId();
        // the folder of the account shown: on another account's, no rows of the last one stay
        String shown = onlineStorageAccountManager.getSelectedAccountId() + "/" + folderId;
        // Switching from account 1 to account 2 at the same folder id turns "1/root" into
        // "2/root", so the state machine is reset. With no account selected, the key starts with
        // "null".
        if (!shown.equals(shownFolderId)) {
            shownFolderId = shown;
            folderContentStateMachine.reset();
        }
        title.setValue(getTitle());
        loadFromDatabase();
        OnlineStorageAccount account = onlineStorageAccountManager.getSelectedAccount();
        // Without a selected account no refresh starts; loadFromDatabase has already posted a
        // failed state.
        if (account == null) {
            return;
        }
        showLoading.setValue(true);
        // refreshFolder blocks on the network, so it runs on an io thread and its outcome is
        // handled on the main thread.
        disposables.add(Completable.fromAction(() -> explorerRepository.refreshFolder(account, folderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // The outcome is recorded under the key captured at the start. A refresh that
                    // ends after the user moved on is still credited to the folder it fetched.
                    refreshedFolders.put(shown, true);
                    onRefreshed(folderId, null);
                }, throwable -> {
                    refreshedFolders.put(shown, false);
                    onRefreshed(folderId, throwable);
                }));
    }

    private void onRefreshed(String folderId, @Nullable Throwable throwable) {
        showLoading.setValue(false);
        if (throwable != null) {
            error.setValue(throwable);
        }
        // Reloads only if the refreshed folder is still shown; otherwise the record waits in
        // refreshedFolders for a later load.
        if (folderId.equals(getCurrentResourceId())) {
            loadFromDatabase();
        }
    }

    private void loadFromDatabase() {
        // Loads overlap on the io threads; only the latest one may show, else an older list wins.
        int load = ++lastLoad;
        String folderId = getCurrentResourceId();
        AccountId accountId = onlineStorageAccountManager.getSelectedAccountId();
        FileViewMode viewMode = explorerRepository.getViewMode();
        // With no account nothing can be read, so the failed state is posted at once with the
        // default sort order.
        if (accountId == null) {
            post(folderContentStateMachine.failed(viewMode, SortOrder.DEFAULT));
            return;
        }
        disposables.add(Single.fromCallable(() -> explorerRepository.loadFolder(accountId, folderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(content -> {
                    // Suppose loads 3 and 4 both run on io threads. If 3 returns after 4, load 3
                    // differs from lastLoad 4 and is dropped. A result for a folder no longer
                    // shown is dropped too.
                    if (load != lastLoad || !folderId.equals(getCurrentResourceId())) {
                        return;
                    }
                    List<Resource> resources = content.getResources();
                    SortOrder sortOrder = content.getSortOrder();
                    // Uses the same "accountId/folderId" form as the key written in
                    // requestFolderContent, built from the account captured when this load began.
                    Boolean refreshSucceeded = refreshedFolders.get(accountId + "/" + folderId);
                    // Rows, or a successful refresh even with no rows, give loaded, so an empty
                    // folder shows as empty. No rows and a failed refresh give failed. No rows and
                    // no finished refresh give loading. For example, a new folder's first load
                    // during its refresh shows loading; after a refresh that returns no children,
                    // it shows loaded with an empty list.
                    if (!resources.isEmpty() || Boolean.TRUE.equals(refreshSucceeded)) {
                        post(folderContentStateMachine.loaded(resources, viewMode, sortOrder));
                    } else if (refreshSucceeded != null) {
                        post(folderContentStateMachine.failed(viewMode, sortOrder));
                    } else {
                        post(folderContentStateMachine.loading(viewMode, sortOrder));
                    }
                }, error::setValue));
    }

    /**
     * The state machine may return null, and then the previous state stays on screen.
     */
    private void post(@Nullable FolderContentState state) {
        if (state != null) {
            folderContent.setValue(state);
        }
    }

    public boolean backPressed() {
        // goUp returns true when it moved up a level; false leaves the back press to the caller.
        if (navigationManager.goUp()) {
            requestFolderContent();
            return true;
        }
        return false;
    }

    public void goBackToRoot() {
        boolean wentUp = false;
        // Climbs to the root, then reloads once only if it moved, so nothing reloads when already
        // at the root.
        while (navigationManager.goUp()) {
            wentUp = true;
        }
        if (wentUp) {
            requestFolderContent();
        }
    }

    public void toggleViewMode() {
        // Only writes the preference; the preference observer set up in startObservation can then
        // trigger the reload.
        explorerRepository.setViewMode(
                explorerRepository.getViewMode() == FileViewMode.GRID ? FileViewMode.LIST : FileViewMode.GRID);
    }

    public void clickOnResource(Resource resource) {
        clickOnResource(resource, FileMode.MODE_OPEN);
    }

    public void clickOnResource(Resource resource, FileMode fileMode) {
        // Opening is handled by the Kotlin function openClickedResource, which is given this view
        // model.
        ExplorerViewModelClickOnResourceKt.openClickedResource(this, resource, fileMode);
    }

    public void uploadSelectedFiles(List<Uri> uris) {
        AccountId accountId = onlineStorageAccountManager.getSelectedAccountId();
        // With no account selected, the picked files are dropped and no dialog appears.
        if (accountId != null) {
            uploadDialog.setValue(new UploadPayload(accountId, getCurrentResourceId(), uris, false, false));
        }
    }

    public boolean onActionDownload(Set<Resource> resources) {
        // Below Android 10 (API 29), downloads need the write permission. If it is missing, it is
        // requested, nothing starts, and false is returned so the caller can retry later. From
        // Android 10 on, no check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context,
                AndroidPermissions.Companion.getWritePermission()) != PackageManager.PERMISSION_GRANTED) {
            requestWritePermission.setValue(true);
            return false;
        }
        run(() -> transferHelper.download(resources), R.string.cloud_download_finished);
        return true;
    }

    public void onActionMoveToTrash(Set<Resource> resources) {
        // A done text of 0 means no snackbar on success; errors still reach error.
        run(() -> resourceRepository.moveToTrash(resources), 0);
    }

    public void onActionCopy(Set<Resource> resources) {
        activityLaunchRequest.setValue(new ActivityLaunchRequest(TargetOperationActivity.getCopyIntent(context, resources,
                getCurrentResourceId(), false), TargetOperationActivity.CODE_SELECT_COPY_TARGET));
    }

    public void onActionMove(Set<Resource> resources) {
        activityLaunchRequest.setValue(new ActivityLaunchRequest(TargetOperationActivity.getMoveIntent(context, resources,
                getCurrentResourceId()), TargetOperationActivity.CODE_SELECT_MOVE_TARGET));
    }

    public void onActionRename(Resource resource) {
        // Subscribes before the dialog is requested, so a listener exists by the time the dialog
        // can post its result.
        listenToNameDialog();
        renameDialog.setValue(resource);
    }

    public void startCreateFolder() {
        listenToNameDialog();
        createDialog.setValue(true);
    }

    public void startUpload() {
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activityLaunchRequest.setValue(new ActivityLaunchRequest(picker, REQUEST_UPLOAD_PICKER));
    }

    private void listenToNameDialog() {
        // Disposing the earlier subscription means only the newest dialog's result is acted on.
        if (nameDialogResult != null) {
            nameDialogResult.dispose();
        }
        // Captured when the dialog opens, so a new folder is created where the user was at that
        // moment, even after navigating away.
        String folderId = getCurrentResourceId();
        nameDialogResult = ComponentProvider.getApplicationComponent().getResourceNameDialogEventBus()
                .getEvents(NAME_DIALOG_TAG).take(1).subscribe(result -> {
                    if (result instanceof ResourceNameDialogResult.Error) {
                        renameError.setValue(((ResourceNameDialogResult.Error) result).getError());
                    } else if (result instanceof ResourceNameDialogResult.SuccessCreating) {
                        String name = ((ResourceNameDialogResult.SuccessCreating) result).getNewName();
                        run(() -> resourceRepository.createFolder(folderId, name), 0);
                    } else {
                        ResourceNameDialogResult.SuccessRenaming renaming = (ResourceNameDialogResult.SuccessRenaming) result;
                        run(() -> resourceRepository.rename(renaming.getResourceToRename(), renaming.getNewName()), 0);
                    }
                });
        disposables.add(nameDialogResult);
    }

    /**
     * Runs call on an io thread. On success it shows doneText as a snackbar unless it is 0; any
     * error goes to error.
     */
    protected void run(Action call, @StringRes int doneText) {
        disposables.add(Completable.fromAction(call)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (doneText != 0) {
                        snackbar.setValue(doneText);
                    }
                }, error::setValue));
    }

    /**
     * These getters expose the mutable fields only as LiveData, so the view can observe them but
     * not set them.
     */
    public LiveData<FolderContentState> getFolderContentLiveData() {
        return folderContent;
    }

    public LiveData<Throwable> getErrorLiveData() {
        return error;
    }

    public LiveData<Integer> getSnackbarLiveData() {
        return snackbar;
    }

    public LiveData<SnackbarModel.Builder> getSnackbarWithActionLiveData() {
        return snackbarWithAction;
    }

    public LiveData<String> getTitleLiveData() {
        return title;
    }

    public LiveData<Boolean> getShowLoadingLiveData() {
        return showLoading;
    }

    public LiveData<Boolean> getRequestWritePermissionLiveData() {
        return requestWritePermission;
    }

    public LiveData<Boolean> getRequestReadPermissionLiveData() {
        return requestReadPermission;
    }

    public LiveData<ActivityLaunchRequest> getActivityLaunchRequestLiveData() {
        return activityLaunchRequest;
    }

    public LiveData<Resource> getRenameDialogLiveData() {
        return renameDialog;
    }

    public LiveData<Boolean> getCreateDialogLiveData() {
        return createDialog;
    }

    public LiveData<UploadPayload> getUploadDialogLiveData() {
        return uploadDialog;
    }

    public LiveData<ResourceNameError> getRenameErrorLiveData() {
        return renameError;
    }

    /**
     * The open state lives in resourceOpenerDecider, not in this class.
     */
    public LiveData<Event<OpenResourceState>> getOpenResourceLiveData() {
        return resourceOpenerDecider.getOpenState();
    }

    @Override
    protected void onCleared() {
        // Ends pending Rx work, then cancels the scope, which stops the collection started by
        // observeChanges.
        disposables.dispose();
        CoroutineScopeKt.cancel(scope, null);
    }
}
