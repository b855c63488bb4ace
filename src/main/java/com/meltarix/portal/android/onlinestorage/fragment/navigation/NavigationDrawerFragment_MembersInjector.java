/*
 * Fills the injectable fields of a NavigationDrawerFragment that already exists, following
 * Dagger's MembersInjector contract. The injector keeps one Provider for each of ten fields.
 * injectMembers takes a value from each provider and stores it through a static inject method, one
 * method per field. Those methods write straight into the fragment's fields, so the fields cannot
 * be private, and they stay unset until injectMembers has run. Any fragment code that reads them
 * must therefore run after injection.
 */
package com.meltarix.portal.android.onlinestorage.fragment.navigation;

import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.mediabackup.notification.FolderManagerOpener;
import com.meltarix.portal.android.onlinestorage.modules.FileModule;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.tracking.UpsellingLabelBuilder;
import com.meltarix.portal.android.onlinestorage.upselling.UpsellingPerformer;
import com.meltarix.portal.android.onlinestorage.utils.CustomTabsLauncher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavigationDrawerFragment_MembersInjector implements MembersInjector<NavigationDrawerFragment> {
  private final Provider<Tracker> trackerProvider;

  private final Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider;

  private final Provider<FileModule> fileModuleProvider;

  private final Provider<HostApi> hostApiProvider;

  private final Provider<RxCommandExecutor> rxCommandExecutorProvider;

  private final Provider<CustomTabsLauncher> customTabsLauncherProvider;

  /**
   * The value type is ResourceExplorerProvider, so this provider yields a ResourceExplorerProvider
   * object, which injectResourceExplorerProvider stores as it is.
   */
  private final Provider<ResourceExplorerProvider> resourceExplorerProvider;

  private final Provider<FolderManagerOpener> folderManagerOpenerProvider;

  private final Provider<UpsellingPerformer> upsellingPerformerProvider;

  private final Provider<UpsellingLabelBuilder> upsellingLabelBuilderProvider;

  /**
   * Stores the ten providers in the order they are given, without null checks; a null provider
   * fails only when injectMembers calls it.
   */
  public NavigationDrawerFragment_MembersInjector(
      Provider<Tracker> trackerProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<FileModule> fileModuleProvider,
      Provider<HostApi> hostApiProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<CustomTabsLauncher> customTabsLauncherProvider,
      Provider<ResourceExplorerProvider> resourceExplorerProvider,
      Provider<FolderManagerOpener> folderManagerOpenerProvider,
      Provider<UpsellingPerformer> upsellingPerformerProvider,
      Provider<UpsellingLabelBuilder> upsellingLabelBuilderProvider) {
    this.trackerProvider = trackerProvider;
    this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
    this.fileModuleProvider = fileModuleProvider;
    this.hostApiProvider = hostApiProvider;
    this.rxCommandExecutorProvider = rxCommandExecutorProvider;
    this.customTabsLauncherProvider = customTabsLauncherProvider;
    this.resourceExplorerProvider = resourceExplorerProvider;
    this.folderManagerOpenerProvider = folderManagerOpenerProvider;
    this.upsellingPerformerProvider = upsellingPerformerProvider;
    this.upsellingLabelBuilderProvider = upsellingLabelBuilderProvider;
  }

  /**
   * Returns the MembersInjector interface rather than the concrete class, so callers depend only
   * on injectMembers.
   */
  public static MembersInjector<NavigationDrawerFragment> create(
      Provider<Tracker> trackerProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<FileModule> fileModuleProvider,
      Provider<HostApi> hostApiProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<CustomTabsLauncher> customTabsLauncherProvider,
      Provider<ResourceExplorerProvider> resourceExplorerProvider,
      Provider<FolderManagerOpener> folderManagerOpenerProvider,
      Provider<UpsellingPerformer> upsellingPerformerProvider,
      Provider<UpsellingLabelBuilder> upsellingLabelBuilderProvider) {
    return new NavigationDrawerFragment_MembersInjector(trackerProvider, onlineStorageAccountManagerProvider, fileModuleProvider, hostApiProvider, rxCommandExecutorProvider, customTabsLauncherProvider, resourceExplorerProvider, folderManagerOpenerProvider, upsellingPerformerProvider, upsellingLabelBuilderProvider);
  }

  /**
   * Assigns the fields one at a time, from tracker to upsellingLabelBuilder. If a provider throws
   * partway through, the fields before it are already replaced and the ones after it keep their
   * old values. Calling this again on the same fragment overwrites every field with whatever the
   * providers return on that call.
   */
  @Override
  public void injectMembers(NavigationDrawerFragment instance) {
    injectTracker(instance, trackerProvider.get());
    injectOnlineStorageAccountManager(instance, onlineStorageAccountManagerProvider.get());
    injectFileModule(instance, fileModuleProvider.get());
    injectHostApi(instance, hostApiProvider.get());
    injectRxCommandExecutor(instance, rxCommandExecutorProvider.get());
    injectCustomTabsLauncher(instance, customTabsLauncherProvider.get());
    injectResourceExplorerProvider(instance, resourceExplorerProvider.get());
    injectFolderManagerOpener(instance, folderManagerOpenerProvider.get());
    injectUpsellingPerformer(instance, upsellingPerformerProvider.get());
    injectUpsellingLabelBuilder(instance, upsellingLabelBuilderProvider.get());
  }

  /**
   * Each static inject method sets exactly one field and touches no provider, so a caller can set
   * a single dependency directly with an object it already holds.
   */
  public static void injectTracker(NavigationDrawerFragment instance, Tracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectOnlineStorageAccountManager(NavigationDrawerFragment instance,
      OnlineStorageAccountManager onlineStorageAccountManager) {
    instance.onlineStorageAccountManager = onlineStorageAccountManager;
  }

  public static void injectFileModule(NavigationDrawerFragment instance, FileModule fileModule) {
    instance.fileModule = fileModule;
  }

  public static void injectHostApi(NavigationDrawerFragment instance, HostApi hostApi) {
    instance.hostApi = hostApi;
  }

  public static void injectRxCommandExecutor(NavigationDrawerFragment instance,
      RxCommandExecutor rxCommandExecutor) {
    instance.rxCommandExecutor = rxCommandExecutor;
  }

  public static void injectCustomTabsLauncher(NavigationDrawerFragment instance,
      CustomTabsLauncher customTabsLauncher) {
    instance.customTabsLauncher = customTabsLauncher;
  }

  /**
   * The method, the field and the type all carry the name ResourceExplorerProvider, but the
   * parameter here is the resolved object and not a javax.inject Provider.
   */
  public static void injectResourceExplorerProvider(NavigationDrawerFragment instance,
      ResourceExplorerProvider resourceExplorerProvider) {
    instance.resourceExplorerProvider = resourceExplorerProvider;
  }

  public static void injectFolderManagerOpener(NavigationDrawerFragment instance,
      FolderManagerOpener folderManagerOpener) {
    instance.folderManagerOpener = folderManagerOpener;
  }

  public static void injectUpsellingPerformer(NavigationDrawerFragment instance,
      UpsellingPerformer upsellingPerformer) {
    instance.upsellingPerformer = upsellingPerformer;
  }

  public static void injectUpsellingLabelBuilder(NavigationDrawerFragment instance,
      UpsellingLabelBuilder upsellingLabelBuilder) {
    instance.upsellingLabelBuilder = upsellingLabelBuilder;
  }
}
