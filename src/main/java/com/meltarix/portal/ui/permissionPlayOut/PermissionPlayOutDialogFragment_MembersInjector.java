/*
 * Fills five injectable fields on an existing PermissionPlayOutDialogFragment from providers
 * captured at construction. injectMembers calls get on each provider in field order and hands each
 * value to a static setter that assigns the fragment's field directly. The setters also work alone
 * for setting one field by hand. The PermissionPlayOutHelper it injects comes from whatever
 * provider is passed in, which may be backed by PermissionPlayOutHelper_Factory.
 */
package com.meltarix.portal.ui.permissionPlayOut;

import com.meltarix.portal.account.AccountCapabilities;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.manager.PermissionPlayOutConfigBlock;
import com.meltarix.portal.util.TimeTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PermissionPlayOutDialogFragment_MembersInjector implements MembersInjector<PermissionPlayOutDialogFragment> {
  private final Provider<Tracker> trackerProvider;

  private final Provider<PermissionPlayOutHelper> permissionPlayOutHelperProvider;

  private final Provider<TimeTracker> timeTrackerProvider;

  private final Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider;

  private final Provider<AccountCapabilities> accountCapabilitiesProvider;

  /**
   * Stores the providers without resolving any of them; no dependency is created until
   * injectMembers runs.
   */
  public PermissionPlayOutDialogFragment_MembersInjector(Provider<Tracker> trackerProvider,
      Provider<PermissionPlayOutHelper> permissionPlayOutHelperProvider,
      Provider<TimeTracker> timeTrackerProvider,
      Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider,
      Provider<AccountCapabilities> accountCapabilitiesProvider) {
    this.trackerProvider = trackerProvider;
    this.permissionPlayOutHelperProvider = permissionPlayOutHelperProvider;
    this.timeTrackerProvider = timeTrackerProvider;
    this.permissionPlayOutConfigBlockProvider = permissionPlayOutConfigBlockProvider;
    this.accountCapabilitiesProvider = accountCapabilitiesProvider;
  }

  /**
   * Forwards to the constructor and returns the MembersInjector interface type.
   */
  public static MembersInjector<PermissionPlayOutDialogFragment> create(
      Provider<Tracker> trackerProvider,
      Provider<PermissionPlayOutHelper> permissionPlayOutHelperProvider,
      Provider<TimeTracker> timeTrackerProvider,
      Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider,
      Provider<AccountCapabilities> accountCapabilitiesProvider) {
    return new PermissionPlayOutDialogFragment_MembersInjector(trackerProvider, permissionPlayOutHelperProvider, timeTrackerProvider, permissionPlayOutConfigBlockProvider, accountCapabilitiesProvider);
  }

  /**
   * Assigns tracker, helper, time tracker, config block and account capabilities in that order; a
   * throwing get stops the sequence with only the earlier fields set.
   */
  @Override
  public void injectMembers(PermissionPlayOutDialogFragment instance) {
    injectTracker(instance, trackerProvider.get());
    injectPermissionPlayOutHelper(instance, permissionPlayOutHelperProvider.get());
    injectTimeTracker(instance, timeTrackerProvider.get());
    injectPermissionPlayOutConfigBlock(instance, permissionPlayOutConfigBlockProvider.get());
    injectAccountCapabilities(instance, accountCapabilitiesProvider.get());
  }

  /**
   * Direct field write, so the fragment's tracker field must be non-private and visible from this
   * package, as for each setter below.
   */
  public static void injectTracker(PermissionPlayOutDialogFragment instance, Tracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectPermissionPlayOutHelper(PermissionPlayOutDialogFragment instance,
      PermissionPlayOutHelper permissionPlayOutHelper) {
    instance.permissionPlayOutHelper = permissionPlayOutHelper;
  }

  public static void injectTimeTracker(PermissionPlayOutDialogFragment instance,
      TimeTracker timeTracker) {
    instance.timeTracker = timeTracker;
  }

  public static void injectPermissionPlayOutConfigBlock(PermissionPlayOutDialogFragment instance,
      PermissionPlayOutConfigBlock permissionPlayOutConfigBlock) {
    instance.permissionPlayOutConfigBlock = permissionPlayOutConfigBlock;
  }

  /**
   * Last step of injectMembers; the four earlier fields are already assigned when it runs.
   */
  public static void injectAccountCapabilities(PermissionPlayOutDialogFragment instance,
      AccountCapabilities accountCapabilities) {
    instance.accountCapabilities = accountCapabilities;
  }
}
