/*
 * Builds MailFolderTreeRefresher instances from seven providers, one per constructor argument. get
 * resolves each provider at call time and passes the values to newInstance, while create is a
 * static shortcut for the constructor.
 */
package com.meltarix.portal.commands.mail.rest;

import android.content.Context;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.adapter.RestUiController;
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCountHelper;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.network.MailCommunicatorProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MailFolderTreeRefresher_Factory implements Factory<MailFolderTreeRefresher> {
  /**
   * Providers are kept instead of their values, so each get call asks them again.
   */
  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<RestUiController> restUiControllerProvider;

  private final Provider<VirtualFolderCountHelper> virtualFolderCountHelperProvider;

  private final Provider<Context> contextProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<FolderProviderClient> folderProviderClientProvider;

  private final Provider<MailCommunicatorProvider> mailCommunicatorProvider;

  /**
   * Stores the providers only; no dependency is resolved here.
   */
  public MailFolderTreeRefresher_Factory(
      Provider<FeatureManager> featureManagerProvider,
      Provider<RestUiController> restUiControllerProvider,
      Provider<VirtualFolderCountHelper> virtualFolderCountHelperProvider,
      Provider<Context> contextProvider,
      Provider<Preferences> preferencesProvider,
      Provider<FolderProviderClient> folderProviderClientProvider,
      Provider<MailCommunicatorProvider> mailCommunicatorProvider) {
    this.featureManagerProvider = featureManagerProvider;
    this.restUiControllerProvider = restUiControllerProvider;
    this.virtualFolderCountHelperProvider = virtualFolderCountHelperProvider;
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.folderProviderClientProvider = folderProviderClientProvider;
    this.mailCommunicatorProvider = mailCommunicatorProvider;
  }

  /**
   * Calls each provider once per invocation and always builds a new MailFolderTreeRefresher.
   */
  @Override
  public MailFolderTreeRefresher get() {
    return newInstance(
        featureManagerProvider.get(),
        restUiControllerProvider.get(),
        virtualFolderCountHelperProvider.get(),
        contextProvider.get(),
        preferencesProvider.get(),
        folderProviderClientProvider.get(),
        mailCommunicatorProvider.get());
  }

  /**
   * Same as the constructor; argument order must match it.
   */
  public static MailFolderTreeRefresher_Factory create(
      Provider<FeatureManager> featureManagerProvider,
      Provider<RestUiController> restUiControllerProvider,
      Provider<VirtualFolderCountHelper> virtualFolderCountHelperProvider,
      Provider<Context> contextProvider,
      Provider<Preferences> preferencesProvider,
      Provider<FolderProviderClient> folderProviderClientProvider,
      Provider<MailCommunicatorProvider> mailCommunicatorProvider) {
    return new MailFolderTreeRefresher_Factory(
        featureManagerProvider,
        restUiControllerProvider,
        virtualFolderCountHelperProvider,
        contextProvider,
        preferencesProvider,
        folderProviderClientProvider,
        mailCommunicatorProvider);
  }

  /**
   * Context comes fourth, after virtualFolderCountHelper, matching the MailFolderTreeRefresher
   * constructor rather than the field order there.
   */
  public static MailFolderTreeRefresher newInstance(
      FeatureManager featureManager,
      RestUiController restUiController,
      VirtualFolderCountHelper virtualFolderCountHelper,
      Context context,
      Preferences preferences,
      FolderProviderClient folderProviderClient,
      MailCommunicatorProvider mailCommunicatorProvider) {
    return new MailFolderTreeRefresher(
        featureManager,
        restUiController,
        virtualFolderCountHelper,
        context,
        preferences,
        folderProviderClient,
        mailCommunicatorProvider);
  }
}
