/*
 * Dagger members injector that fills five fields of an already created NavigationDrawerFragment
 * instead of passing them to its constructor. injectMembers asks each provider for one value and
 * assigns it through one static helper per field. The helpers write the fragment's fields
 * directly, so those fields must stay non-private and reachable from this package, and each helper
 * can also be called on its own to set a single field.
 */
package com.meltarix.portal.navigationDrawer.ui;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.mail.tracking.MailModuleTracker;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.manager.PayMailManager;
import com.meltarix.portal.ui.pinlock.PinLockManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavigationDrawerFragment_MembersInjector implements MembersInjector<NavigationDrawerFragment> {
  private final Provider<MailModuleTracker> trackerHelperProvider;

  private final Provider<PinLockManager> pinLockManagerProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<PayMailManager> payMailManagerProvider;

  private final Provider<Preferences> preferencesProvider;

  public NavigationDrawerFragment_MembersInjector(Provider<MailModuleTracker> trackerHelperProvider,
      Provider<PinLockManager> pinLockManagerProvider, Provider<FeatureManager> featureManagerProvider,
      Provider<PayMailManager> payMailManagerProvider, Provider<Preferences> preferencesProvider) {
    this.trackerHelperProvider = trackerHelperProvider;
    this.pinLockManagerProvider = pinLockManagerProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.payMailManagerProvider = payMailManagerProvider;
    this.preferencesProvider = preferencesProvider;
  }

  /**
   * Only stores the providers; no value is fetched until injectMembers runs.
   */
  public static MembersInjector<NavigationDrawerFragment> create(
      Provider<MailModuleTracker> trackerHelperProvider, Provider<PinLockManager> pinLockManagerProvider,
      Provider<FeatureManager> featureManagerProvider, Provider<PayMailManager> payMailManagerProvider,
      Provider<Preferences> preferencesProvider) {
    return new NavigationDrawerFragment_MembersInjector(trackerHelperProvider, pinLockManagerProvider, featureManagerProvider, payMailManagerProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(NavigationDrawerFragment instance) {
    // Fields are set in a fixed order: tracker helper, pin lock manager, feature manager, pay mail
    // manager, preferences. Each provider's get() is called once per injection, so injecting the
    // same fragment twice may assign new instances unless a provider returns the same one.
    injectTrackerHelper(instance, trackerHelperProvider.get());
    injectPinLockManager(instance, pinLockManagerProvider.get());
    injectFeatureManager(instance, featureManagerProvider.get());
    injectPayMailManager(instance, payMailManagerProvider.get());
    injectPreferences(instance, preferencesProvider.get());
  }

  /**
   * Assigns the value exactly as given, null included, with no check.
   */
  public static void injectTrackerHelper(NavigationDrawerFragment instance,
      MailModuleTracker trackerHelper) {
    instance.trackerHelper = trackerHelper;
  }

  public static void injectPinLockManager(NavigationDrawerFragment instance, PinLockManager pinLockManager) {
    instance.pinLockManager = pinLockManager;
  }

  public static void injectFeatureManager(NavigationDrawerFragment instance, FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }

  public static void injectPayMailManager(NavigationDrawerFragment instance, PayMailManager payMailManager) {
    instance.payMailManager = payMailManager;
  }

  public static void injectPreferences(NavigationDrawerFragment instance, Preferences preferences) {
    instance.preferences = preferences;
  }
}
