/*
 * Dagger factory that builds HostActivityViewModelFactory from seven providers. create stores the
 * providers once. Each get() resolves six of them immediately and passes them to newInstance,
 * which calls the constructor. Preferences is the exception: it is handed over as a Lazy, so it is
 * resolved only when the built factory first asks for it.
 */
package com.meltarix.portal.ui.hostactivity;

import android.content.Context;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.mail.outboxsync.event.MailSentEventDispatcher;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.modules.AttentionMessageSharedPreferences;
import com.meltarix.portal.ui.mailqoutaupsell.MailQuotaHelper;
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class HostActivityViewModelFactory_Factory implements Factory<HostActivityViewModelFactory> {
  /**
   * Each provider field holds the source for one constructor argument and is kept for the lifetime
   * of this factory.
   */
  private final Provider<SmartInboxPermissionStore> smartInboxPermissionStoreProvider;

  private final Provider<AttentionMessageSharedPreferences> attentionMessageSharedPreferencesProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<MailSentEventDispatcher> mailSentEventDispatcherProvider;

  private final Provider<Context> contextProvider;

  private final Provider<MailQuotaHelper> mailQuotaHelperProvider;

  /**
   * Wrapped in DoubleCheck.lazy in get(), not called directly like the other providers.
   */
  private final Provider<Preferences> preferencesProvider;

  public HostActivityViewModelFactory_Factory(
      Provider<SmartInboxPermissionStore> smartInboxPermissionStoreProvider,
      Provider<AttentionMessageSharedPreferences> attentionMessageSharedPreferencesProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<MailSentEventDispatcher> mailSentEventDispatcherProvider,
      Provider<Context> contextProvider, Provider<MailQuotaHelper> mailQuotaHelperProvider,
      Provider<Preferences> preferencesProvider) {
    this.smartInboxPermissionStoreProvider = smartInboxPermissionStoreProvider;
    this.attentionMessageSharedPreferencesProvider = attentionMessageSharedPreferencesProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.mailSentEventDispatcherProvider = mailSentEventDispatcherProvider;
    this.contextProvider = contextProvider;
    this.mailQuotaHelperProvider = mailQuotaHelperProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public HostActivityViewModelFactory get() {
    // Every call returns a new HostActivityViewModelFactory. DoubleCheck.lazy makes a Lazy that
    // calls preferencesProvider on its first get() and returns that same Preferences on each later
    // get() of that Lazy.
    return newInstance(smartInboxPermissionStoreProvider.get(), attentionMessageSharedPreferencesProvider.get(), featureManagerProvider.get(), mailSentEventDispatcherProvider.get(), contextProvider.get(), mailQuotaHelperProvider.get(), DoubleCheck.lazy(preferencesProvider));
  }

  /**
   * Static entry point used to wire this factory from providers. It only stores them and resolves
   * nothing yet.
   */
  public static HostActivityViewModelFactory_Factory create(
      Provider<SmartInboxPermissionStore> smartInboxPermissionStoreProvider,
      Provider<AttentionMessageSharedPreferences> attentionMessageSharedPreferencesProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<MailSentEventDispatcher> mailSentEventDispatcherProvider,
      Provider<Context> contextProvider, Provider<MailQuotaHelper> mailQuotaHelperProvider,
      Provider<Preferences> preferencesProvider) {
    return new HostActivityViewModelFactory_Factory(smartInboxPermissionStoreProvider, attentionMessageSharedPreferencesProvider, featureManagerProvider, mailSentEventDispatcherProvider, contextProvider, mailQuotaHelperProvider, preferencesProvider);
  }

  /**
   * Builds the instance from values that are already resolved. The argument order must match
   * HostActivityViewModelFactory's constructor, because the values are passed positionally.
   */
  public static HostActivityViewModelFactory newInstance(
      SmartInboxPermissionStore smartInboxPermissionStore,
      AttentionMessageSharedPreferences attentionMessageSharedPreferences,
      FeatureManager featureManager, MailSentEventDispatcher mailSentEventDispatcher,
      Context context, MailQuotaHelper mailQuotaHelper, Lazy<Preferences> preferences) {
    return new HostActivityViewModelFactory(smartInboxPermissionStore, attentionMessageSharedPreferences, featureManager, mailSentEventDispatcher, context, mailQuotaHelper, preferences);
  }
}
