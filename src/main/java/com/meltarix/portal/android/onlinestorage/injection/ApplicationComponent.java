/*
 * Declares what the online storage object graph offers. Inject methods fill the fields of objects
 * created elsewhere, such as activities, fragments, a view holder, an overlay and the media
 * uploader. Getters return services to code that reaches the graph through
 * ComponentProvider.getApplicationComponent. ModuleApplicationComponent implements it. There, most
 * getters return one shared instance and a few build a new object on each call, as noted on those
 * getters.
 */
package com.meltarix.portal.android.onlinestorage.injection;

import android.content.Context;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.activity.ResourceBrowserActivity;
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity;
import com.meltarix.portal.android.onlinestorage.adapter.ResourceViewHolder;
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.ResourceOpener;
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.ResourceOpenerDecider;
import com.meltarix.portal.android.onlinestorage.explorer.type.AllFilesFragment;
import com.meltarix.portal.android.onlinestorage.explorer.type.BrowserFragment;
import com.meltarix.portal.android.onlinestorage.explorer.type.TargetOperationFragment;
import com.meltarix.portal.android.onlinestorage.explorer.type.TrashFragment;
import com.meltarix.portal.android.onlinestorage.fragment.ConfirmationDialogEventBus;
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogEventBus;
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.NavigationDrawerFragment;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.StorageDatabase;
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.MediaDetailFragment;
import com.meltarix.portal.android.onlinestorage.modules.FileModule;
import com.meltarix.portal.android.onlinestorage.photo.PhotoIntentLauncher;
import com.meltarix.portal.android.onlinestorage.search.timeline.TimelineSearchFilterFragment;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareViewModelFactory;
import com.meltarix.portal.android.onlinestorage.shares.picker.SharingPickerDialogFragment;
import com.meltarix.portal.android.onlinestorage.spotlight.SpotlightManager;
import com.meltarix.portal.android.onlinestorage.spotlight.SpotlightOverlay;
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper;
import com.meltarix.portal.android.onlinestorage.config.cocos.ApplyAppSettingsCommandProvider;
import com.meltarix.portal.android.onlinestorage.developer.DeveloperActions;
import com.meltarix.portal.android.onlinestorage.documentsprovider.ResourceDownloader;
import com.meltarix.portal.android.onlinestorage.documentsprovider.ResourcesRepository;
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadManager;
import com.meltarix.portal.android.onlinestorage.mediabackup.MediaUploader;
import com.meltarix.portal.android.onlinestorage.monitoring.categories.usage.UsageMonitoring;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper;

public interface ApplicationComponent {
    /**
     * Must run before the activity reads its injected fields; in ModuleApplicationComponent it
     * sets the tracker and the resource explorer provider.
     */
    void inject(ResourceBrowserActivity activity);

    /**
     * Sets the account manager, a login helper, the tracker, the snackbar and the resource
     * explorer provider through TargetOperationActivity_MembersInjector.
     */
    void inject(TargetOperationActivity activity);

    /**
     * In ModuleApplicationComponent each injected view holder gets its own new
     * ShareExpirityDecider.
     */
    void inject(ResourceViewHolder viewHolder);

    /**
     * BrowserFragment, TrashFragment, AllFilesFragment and TargetOperationFragment share one
     * common explorer setup; BrowserFragment also receives a share notifications manager.
     */
    void inject(BrowserFragment fragment);

    void inject(TrashFragment fragment);

    void inject(AllFilesFragment fragment);

    /**
     * Besides the common explorer fields, this fragment also receives the account manager.
     */
    void inject(TargetOperationFragment fragment);

    /**
     * Sets the resource name event bus, the same instance that getResourceNameDialogEventBus
     * returns.
     */
    void inject(ResourceNameDialogFragment fragment);

    /**
     * The injection reads hostApi, so setHostApi must have been called on
     * ModuleApplicationComponent first.
     */
    void inject(NavigationDrawerFragment fragment);

    // share links, share sheet, photo details, timeline filter, photo upload, spotlights
    void inject(MediaDetailFragment fragment);

    void inject(TimelineSearchFilterFragment fragment);

    /**
     * The fragment receives two separate SharingPickerAdapter instances.
     */
    void inject(SharingPickerDialogFragment fragment);

    void inject(SpotlightOverlay overlay);

    /**
     * Returns the shared helper, which reports exceptions through the shared CloudSnackbar.
     */
    ExceptionHelper getExceptionHelper();

    /**
     * ModuleApplicationComponent builds a new factory on each call, unlike most getters here.
     */
    ExternalShareViewModelFactory getExternalShareViewModelFactory();

    SpotlightManager getSpotlightManager();

    /**
     * Also new on each call, built around the shared tracker and snackbar.
     */
    PhotoIntentLauncher getPhotoIntentLauncher();

    Context getContext();

    /**
     * In ModuleApplicationComponent this throws UninitializedPropertyAccessException when called
     * before setHostApi.
     */
    HostApi getHostApi();

    FileModule getFileModule();

    OnlineStorageAccountManager getOnlineStorageAccountManager();

    /**
     * One database instance serves the whole graph: the account manager, the repositories, the
     * transfer helper and the sort order dialog all use it.
     */
    StorageDatabase getStorageDatabase();

    TransferHelper getTransferHelper();

    ResourceOpenerDecider getResourceOpenerDecider();

    ResourceOpener getResourceOpener();

    /**
     * The same bus instances are handed to the view model factories, so code fetching them here
     * works on the instances those factories hold.
     */
    ConfirmationDialogEventBus getConfirmationDialogEventBus();

    ResourceNameDialogEventBus getResourceNameDialogEventBus();

    // documents provider, media backup, app settings, monitoring and developer actions
    void inject(MediaUploader mediaUploader);

    Tracker getTracker();

    ResourcesRepository getResourcesRepository();

    ResourceDownloader getResourceDownloader();

    /**
     * Built once through AutoUploadManager_Factory in ModuleApplicationComponent.
     */
    AutoUploadManager getAutoUploadManager();

    UsageMonitoring getUsageMonitoring();

    ApplyAppSettingsCommandProvider getApplyAppSettingsCommandProvider();

    DeveloperActions getDeveloperActions();
}
