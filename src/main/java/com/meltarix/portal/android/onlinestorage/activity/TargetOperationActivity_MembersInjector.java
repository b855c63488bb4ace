/*
 * Fills the injected fields of TargetOperationActivity from five providers, covering fields
 * declared in two base classes as well as its own. injectMembers asks each provider for a value at
 * call time and assigns it. The account manager and the base login helper go through the base
 * classes' injectors, then this class's four fields are set through the static setters below.
 * Those setters write the fields directly, so the fields must stay non-private and in this
 * package.
 */
package com.meltarix.portal.android.onlinestorage.activity;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.ResourceExplorerProvider;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.utils.LoginHelper;
import com.meltarix.portal.android.onlinestorage.utils.ui.CloudSnackbar;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TargetOperationActivity_MembersInjector implements MembersInjector<TargetOperationActivity> {
    /**
     * Providers are held rather than values, so each value is fetched when injectMembers runs, not
     * when the injector is built.
     */
    private final Provider<OnlineStorageAccountManager> accountManagerProvider;

    private final Provider<LoginHelper> loginHelperProvider;

    private final Provider<Tracker> trackerProvider;

    private final Provider<CloudSnackbar> cloudSnackbarProvider;

    private final Provider<ResourceExplorerProvider> resourceExplorerProvider;

    public TargetOperationActivity_MembersInjector(final Provider<OnlineStorageAccountManager> accountManagerProvider,
                                                   final Provider<LoginHelper> loginHelperProvider,
                                                   final Provider<Tracker> trackerProvider,
                                                   final Provider<CloudSnackbar> cloudSnackbarProvider,
                                                   final Provider<ResourceExplorerProvider> resourceExplorerProvider) {
        this.accountManagerProvider = accountManagerProvider;
        this.loginHelperProvider = loginHelperProvider;
        this.trackerProvider = trackerProvider;
        this.cloudSnackbarProvider = cloudSnackbarProvider;
        this.resourceExplorerProvider = resourceExplorerProvider;
    }

    /**
     * Static factory equivalent to the constructor, taking the providers in the same order.
     */
    public static MembersInjector<TargetOperationActivity> create(final Provider<OnlineStorageAccountManager> accountManagerProvider,
                                                                  final Provider<LoginHelper> loginHelperProvider,
                                                                  final Provider<Tracker> trackerProvider,
                                                                  final Provider<CloudSnackbar> cloudSnackbarProvider,
                                                                  final Provider<ResourceExplorerProvider> resourceExplorerProvider) {
        return new TargetOperationActivity_MembersInjector(accountManagerProvider, loginHelperProvider, trackerProvider, cloudSnackbarProvider, resourceExplorerProvider);
    }

    @Override
    public void injectMembers(final TargetOperationActivity instance) {
        // Base class fields are set first, so they are in place before this class's own fields.
        AccountStateAwareActivity_MembersInjector.injectAccountManager(instance, accountManagerProvider.get());
        BaseFileListActivity_MembersInjector.injectLoginHelper(instance, loginHelperProvider.get());
        // The login helper provider is asked twice: once for the base class field and once for
        // this class's field of the same name. Whether both fields get the same object depends on
        // that provider.
        injectLoginHelper(instance, loginHelperProvider.get());
        injectTracker(instance, trackerProvider.get());
        injectCloudSnackbar(instance, cloudSnackbarProvider.get());
        injectResourceExplorerProvider(instance, resourceExplorerProvider.get());
    }

    /**
     * Each setter assigns one field with no checks, so passing null leaves that field null.
     */
    public static void injectLoginHelper(final TargetOperationActivity instance, final LoginHelper loginHelper) {
        instance.loginHelper = loginHelper;
    }

    public static void injectTracker(final TargetOperationActivity instance, final Tracker tracker) {
        instance.tracker = tracker;
    }

    public static void injectCloudSnackbar(final TargetOperationActivity instance, final CloudSnackbar cloudSnackbar) {
        instance.cloudSnackbar = cloudSnackbar;
    }

    public static void injectResourceExplorerProvider(final TargetOperationActivity instance, final ResourceExplorerProvider resourceExplorerProvider) {
        instance.resourceExplorerProvider = resourceExplorerProvider;
    }
}
