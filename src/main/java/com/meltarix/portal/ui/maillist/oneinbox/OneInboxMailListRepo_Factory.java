/*
 * Builds OneInboxMailListRepo instances for Dagger from six providers, one for each constructor
 * argument. The constructor or create() only stores the providers. Each get() call then asks every
 * provider for a value in constructor order and passes the values to newInstance, which calls the
 * repository constructor directly. newInstance can also be called with dependencies that are
 * already resolved, skipping the providers. Whether get() hands out new or shared dependencies
 * depends only on what each Provider returns.
 */
package com.meltarix.portal.ui.maillist.oneinbox;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.core.restmail.sync.MailSyncer;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.featuretoggle.FeatureManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Holds one provider for each repository dependency. Nothing is resolved until get() runs, so
 * building the factory only stores references.
 */
public final class OneInboxMailListRepo_Factory implements Factory<OneInboxMailListRepo> {
  private final Provider<MailProviderClient> mailProviderClientProvider;

  private final Provider<FolderProviderClient> folderProviderClientProvider;

  private final Provider<MailSyncer> mailSyncerProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  public OneInboxMailListRepo_Factory(Provider<MailProviderClient> mailProviderClientProvider,
      Provider<FolderProviderClient> folderProviderClientProvider,
      Provider<MailSyncer> mailSyncerProvider, Provider<Preferences> preferencesProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<FeatureManager> featureManagerProvider) {
    this.mailProviderClientProvider = mailProviderClientProvider;
    this.folderProviderClientProvider = folderProviderClientProvider;
    this.mailSyncerProvider = mailSyncerProvider;
    this.preferencesProvider = preferencesProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.featureManagerProvider = featureManagerProvider;
  }

  @Override
  public OneInboxMailListRepo get() {
    // Resolves all six dependencies at each call, in constructor parameter order. If a provider
    // fails, the repository is never constructed.
    return newInstance(mailProviderClientProvider.get(), folderProviderClientProvider.get(), mailSyncerProvider.get(), preferencesProvider.get(), dispatcherProvider.get(), featureManagerProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same six providers in the same order.
   */
  public static OneInboxMailListRepo_Factory create(
      Provider<MailProviderClient> mailProviderClientProvider,
      Provider<FolderProviderClient> folderProviderClientProvider,
      Provider<MailSyncer> mailSyncerProvider, Provider<Preferences> preferencesProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<FeatureManager> featureManagerProvider) {
    return new OneInboxMailListRepo_Factory(mailProviderClientProvider, folderProviderClientProvider, mailSyncerProvider, preferencesProvider, dispatcherProvider, featureManagerProvider);
  }

  /**
   * Passes already-resolved dependencies unchanged to the repository constructor, in the same
   * order that get() resolves them.
   */
  public static OneInboxMailListRepo newInstance(MailProviderClient mailProviderClient,
      FolderProviderClient folderProviderClient, MailSyncer mailSyncer, Preferences preferences,
      CoroutineDispatcher dispatcher, FeatureManager featureManager) {
    return new OneInboxMailListRepo(mailProviderClient, folderProviderClient, mailSyncer, preferences, dispatcher, featureManager);
  }
}
