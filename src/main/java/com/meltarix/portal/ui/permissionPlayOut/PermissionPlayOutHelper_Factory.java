/*
 * Builds PermissionPlayOutHelper by constructor injection from ten providers. get resolves all ten
 * providers and passes the values to newInstance, which calls the helper's constructor, so every
 * call to get constructs a separate helper. The static newInstance also lets a caller build a
 * helper from ready values without any provider. create and the constructor only capture the
 * providers, and no dependency is resolved before get is called.
 */
package com.meltarix.portal.ui.permissionPlayOut;

import android.content.Context;

import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.helper.ConnectivityManagerWrapper;
import com.meltarix.portal.manager.PermissionPlayOutConfigBlock;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.util.TimeProvider;
import com.meltarix.portal.util.TimeTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PermissionPlayOutHelper_Factory implements Factory<PermissionPlayOutHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  /**
   * Holds a Provider whose value is itself a MailCommunicatorProvider object; get yields that
   * object, which the helper receives unchanged.
   */
  private final Provider<MailCommunicatorProvider> mailCommunicatorProvider;

  private final Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<MailAppMonProxy> mailAppMonProxyProvider;

  /**
   * Despite its name, this field is the Provider of a TimeProvider, not the TimeProvider itself.
   */
  private final Provider<TimeProvider> timeProvider;

  private final Provider<ConnectivityManagerWrapper> connectivityManagerWrapperProvider;

  private final Provider<TimeTracker> timeTrackerProvider;

  /**
   * The constructor parameter is named trackFreeHelper, so this provider supplies the helper's
   * tenth argument.
   */
  private final Provider<PermissionPlayoutTrackFreeHelper> trackFreeHelperProvider;

  public PermissionPlayOutHelper_Factory(Provider<Context> contextProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<MailCommunicatorProvider> mailCommunicatorProvider,
      Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider,
      Provider<Tracker> trackerProvider, Provider<MailAppMonProxy> mailAppMonProxyProvider,
      Provider<TimeProvider> timeProvider,
      Provider<ConnectivityManagerWrapper> connectivityManagerWrapperProvider,
      Provider<TimeTracker> timeTrackerProvider,
      Provider<PermissionPlayoutTrackFreeHelper> trackFreeHelperProvider) {
    this.contextProvider = contextProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.mailCommunicatorProvider = mailCommunicatorProvider;
    this.permissionPlayOutConfigBlockProvider = permissionPlayOutConfigBlockProvider;
    this.trackerProvider = trackerProvider;
    this.mailAppMonProxyProvider = mailAppMonProxyProvider;
    this.timeProvider = timeProvider;
    this.connectivityManagerWrapperProvider = connectivityManagerWrapperProvider;
    this.timeTrackerProvider = timeTrackerProvider;
    this.trackFreeHelperProvider = trackFreeHelperProvider;
  }

  @Override
  public PermissionPlayOutHelper get() {
    // Java evaluates the arguments left to right, so providers are asked from context through
    // trackFreeHelper; if one throws, the rest are not called and no helper is built.
    return newInstance(contextProvider.get(), featureManagerProvider.get(), mailCommunicatorProvider.get(), permissionPlayOutConfigBlockProvider.get(), trackerProvider.get(), mailAppMonProxyProvider.get(), timeProvider.get(), connectivityManagerWrapperProvider.get(), timeTrackerProvider.get(), trackFreeHelperProvider.get());
  }

  public static PermissionPlayOutHelper_Factory create(Provider<Context> contextProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<MailCommunicatorProvider> mailCommunicatorProvider,
      Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider,
      Provider<Tracker> trackerProvider, Provider<MailAppMonProxy> mailAppMonProxyProvider,
      Provider<TimeProvider> timeProvider,
      Provider<ConnectivityManagerWrapper> connectivityManagerWrapperProvider,
      Provider<TimeTracker> timeTrackerProvider,
      Provider<PermissionPlayoutTrackFreeHelper> trackFreeHelperProvider) {
    // Forwards to the constructor; the providers are only stored here.
    return new PermissionPlayOutHelper_Factory(contextProvider, featureManagerProvider, mailCommunicatorProvider, permissionPlayOutConfigBlockProvider, trackerProvider, mailAppMonProxyProvider, timeProvider, connectivityManagerWrapperProvider, timeTrackerProvider, trackFreeHelperProvider);
  }

  /**
   * Builds a helper straight from resolved values, with the parameters in the same order as the
   * helper's constructor.
   */
  public static PermissionPlayOutHelper newInstance(Context context,
      FeatureManager featureManager, MailCommunicatorProvider mailCommunicatorProvider,
      PermissionPlayOutConfigBlock permissionPlayOutConfigBlock, Tracker tracker,
      MailAppMonProxy mailAppMonProxy, TimeProvider timeProvider,
      ConnectivityManagerWrapper connectivityManagerWrapper, TimeTracker timeTracker,
      PermissionPlayoutTrackFreeHelper trackFreeHelper) {
    return new PermissionPlayOutHelper(context, featureManager, mailCommunicatorProvider, permissionPlayOutConfigBlock, tracker, mailAppMonProxy, timeProvider, connectivityManagerWrapper, timeTracker, trackFreeHelper);
  }
}
