/*
 * Builds DeveloperActions objects through Dagger's Factory contract. The factory holds one
 * javax.inject Provider for each of the eighteen constructor dependencies and resolves none of
 * them until get() runs. get() takes one value from every provider, in a fixed order, and hands
 * them to newInstance, which calls the DeveloperActions constructor. create builds the factory
 * from providers, and newInstance builds an instance from values that are already resolved.
 * Whether two DeveloperActions share a dependency depends on how each provider is scoped, not on
 * this class.
 */
package com.meltarix.portal.android.onlinestorage.developer;

import android.content.Context;

import com.meltarix.android.pcl.controller.CocosPCLConfiguration;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.advertising.attentionmessage.AttentionMessageStore;
import com.meltarix.portal.android.onlinestorage.advertising.onboarding.OnboardingStore;
import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences;
import com.meltarix.portal.android.onlinestorage.config.DevelopmentConfig;
import com.meltarix.portal.android.onlinestorage.config.ExperimentalFeaturesConfig;
import com.meltarix.portal.android.onlinestorage.config.cocos.ApplyAppSettingsCommandProvider;
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadStore;
import com.meltarix.portal.android.onlinestorage.mediabackup.advertising.AutoBackupAdvertising;
import com.meltarix.portal.android.onlinestorage.mediabackup.advertising.AutoBackupAdvertisingPreferences;
import com.meltarix.portal.android.onlinestorage.mediabackup.notification.BackupNotificationManager;
import com.meltarix.portal.android.onlinestorage.preferences.help.FaqCommandProvider;
import com.meltarix.portal.android.onlinestorage.push.PushMessageHandler;
import com.meltarix.portal.android.onlinestorage.spotlight.SpotlightStore;
import com.meltarix.portal.android.onlinestorage.transfer.notification.QuotaNotificationBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * No instance is cached here: every get() call ends in a new DeveloperActions, so reuse has to
 * come from the scoping of whatever provider wraps this factory.
 */
public final class DeveloperActions_Factory implements Factory<DeveloperActions> {
  /**
   * Each field holds a Provider rather than a value, so a dependency is built, or fetched, only
   * when get() runs and not when the factory is created.
   */
  private final Provider<Context> contextProvider;

  private final Provider<DeveloperPreferences> developerPreferencesProvider;

  private final Provider<DevelopmentConfig> developmentConfigProvider;

  private final Provider<ExperimentalFeaturesConfig> experimentalFeaturesConfigProvider;

  private final Provider<FaqCommandProvider> faqCommandProvider;

  private final Provider<PushMessageHandler> pushMessageHandlerProvider;

  private final Provider<AutoBackupAdvertising> autoBackupAdvertisingProvider;

  private final Provider<BackupNotificationManager> backupNotificationManagerProvider;

  private final Provider<SpotlightStore> spotlightStoreProvider;

  private final Provider<AttentionMessageStore> attentionMessageStoreProvider;

  private final Provider<OnboardingStore> onboardingStoreProvider;

  private final Provider<AutoBackupAdvertisingPreferences> autoBackupAdvertisingPreferencesProvider;

  private final Provider<CocosPCLConfiguration> cocosPCLConfigurationProvider;

  private final Provider<ApplyAppSettingsCommandProvider> applyAppSettingsCommandProvider;

  private final Provider<QuotaNotificationBuilder> quotaNotificationBuilderProvider;

  /**
   * Supplies the HostApi that newInstance passes on as its sixteenth argument, named fileHostApi,
   * even though the type itself is the plain HostApi.
   */
  private final Provider<HostApi> fileHostApiProvider;

  private final Provider<AppSettingsPreferences> appSettingsPreferencesProvider;

  private final Provider<AutoUploadStore> autoUploadStoreProvider;

  /**
   * The parameters follow the same order as the newInstance and DeveloperActions constructor
   * parameters. All eighteen Provider types differ, so passing two providers in swapped positions
   * fails to compile instead of wiring the wrong dependency.
   */
  public DeveloperActions_Factory(
      Provider<Context> contextProvider,
      Provider<DeveloperPreferences> developerPreferencesProvider,
      Provider<DevelopmentConfig> developmentConfigProvider,
      Provider<ExperimentalFeaturesConfig> experimentalFeaturesConfigProvider,
      Provider<FaqCommandProvider> faqCommandProvider,
      Provider<PushMessageHandler> pushMessageHandlerProvider,
      Provider<AutoBackupAdvertising> autoBackupAdvertisingProvider,
      Provider<BackupNotificationManager> backupNotificationManagerProvider,
      Provider<SpotlightStore> spotlightStoreProvider,
      Provider<AttentionMessageStore> attentionMessageStoreProvider,
      Provider<OnboardingStore> onboardingStoreProvider,
      Provider<AutoBackupAdvertisingPreferences> autoBackupAdvertisingPreferencesProvider,
      Provider<CocosPCLConfiguration> cocosPCLConfigurationProvider,
      Provider<ApplyAppSettingsCommandProvider> applyAppSettingsCommandProvider,
      Provider<QuotaNotificationBuilder> quotaNotificationBuilderProvider,
      Provider<HostApi> fileHostApiProvider,
      Provider<AppSettingsPreferences> appSettingsPreferencesProvider,
      Provider<AutoUploadStore> autoUploadStoreProvider) {
    // The providers are stored as given with no null check; a null provider shows up only later,
    // as a NullPointerException on the first get().
    this.contextProvider = contextProvider;
    this.developerPreferencesProvider = developerPreferencesProvider;
    this.developmentConfigProvider = developmentConfigProvider;
    this.experimentalFeaturesConfigProvider = experimentalFeaturesConfigProvider;
    this.faqCommandProvider = faqCommandProvider;
    this.pushMessageHandlerProvider = pushMessageHandlerProvider;
    this.autoBackupAdvertisingProvider = autoBackupAdvertisingProvider;
    this.backupNotificationManagerProvider = backupNotificationManagerProvider;
    this.spotlightStoreProvider = spotlightStoreProvider;
    this.attentionMessageStoreProvider = attentionMessageStoreProvider;
    this.onboardingStoreProvider = onboardingStoreProvider;
    this.autoBackupAdvertisingPreferencesProvider = autoBackupAdvertisingPreferencesProvider;
    this.cocosPCLConfigurationProvider = cocosPCLConfigurationProvider;
    this.applyAppSettingsCommandProvider = applyAppSettingsCommandProvider;
    this.quotaNotificationBuilderProvider = quotaNotificationBuilderProvider;
    this.fileHostApiProvider = fileHostApiProvider;
    this.appSettingsPreferencesProvider = appSettingsPreferencesProvider;
    this.autoUploadStoreProvider = autoUploadStoreProvider;
  }

  /**
   * Java evaluates the arguments below left to right, so the providers are asked in field order,
   * from contextProvider to autoUploadStoreProvider. If one of them throws, for example the fifth
   * one (faqCommandProvider), the later thirteen are never called and no DeveloperActions is
   * built.
   */
  @Override
  public DeveloperActions get() {
    // Each call resolves all eighteen providers again, so an unscoped provider gives every new
    // DeveloperActions its own fresh copy of that dependency.
    return newInstance(contextProvider.get(), developerPreferencesProvider.get(), developmentConfigProvider.get(), experimentalFeaturesConfigProvider.get(), faqCommandProvider.get(), pushMessageHandlerProvider.get(), autoBackupAdvertisingProvider.get(), backupNotificationManagerProvider.get(), spotlightStoreProvider.get(), attentionMessageStoreProvider.get(), onboardingStoreProvider.get(), autoBackupAdvertisingPreferencesProvider.get(), cocosPCLConfigurationProvider.get(), applyAppSettingsCommandProvider.get(), quotaNotificationBuilderProvider.get(), fileHostApiProvider.get(), appSettingsPreferencesProvider.get(), autoUploadStoreProvider.get());
  }

  /**
   * A static wrapper around the constructor that takes the same eighteen providers in the same
   * order and does no extra work, so it is the usual way to get a factory instance.
   */
  public static DeveloperActions_Factory create(
      Provider<Context> contextProvider,
      Provider<DeveloperPreferences> developerPreferencesProvider,
      Provider<DevelopmentConfig> developmentConfigProvider,
      Provider<ExperimentalFeaturesConfig> experimentalFeaturesConfigProvider,
      Provider<FaqCommandProvider> faqCommandProvider,
      Provider<PushMessageHandler> pushMessageHandlerProvider,
      Provider<AutoBackupAdvertising> autoBackupAdvertisingProvider,
      Provider<BackupNotificationManager> backupNotificationManagerProvider,
      Provider<SpotlightStore> spotlightStoreProvider,
      Provider<AttentionMessageStore> attentionMessageStoreProvider,
      Provider<OnboardingStore> onboardingStoreProvider,
      Provider<AutoBackupAdvertisingPreferences> autoBackupAdvertisingPreferencesProvider,
      Provider<CocosPCLConfiguration> cocosPCLConfigurationProvider,
      Provider<ApplyAppSettingsCommandProvider> applyAppSettingsCommandProvider,
      Provider<QuotaNotificationBuilder> quotaNotificationBuilderProvider,
      Provider<HostApi> fileHostApiProvider,
      Provider<AppSettingsPreferences> appSettingsPreferencesProvider,
      Provider<AutoUploadStore> autoUploadStoreProvider) {
    return new DeveloperActions_Factory(contextProvider, developerPreferencesProvider, developmentConfigProvider, experimentalFeaturesConfigProvider, faqCommandProvider, pushMessageHandlerProvider, autoBackupAdvertisingProvider, backupNotificationManagerProvider, spotlightStoreProvider, attentionMessageStoreProvider, onboardingStoreProvider, autoBackupAdvertisingPreferencesProvider, cocosPCLConfigurationProvider, applyAppSettingsCommandProvider, quotaNotificationBuilderProvider, fileHostApiProvider, appSettingsPreferencesProvider, autoUploadStoreProvider);
  }

  /**
   * Builds a DeveloperActions straight from resolved values and skips the providers entirely. The
   * arguments go to the constructor unchanged and in the same order, so any null handling or
   * validation is left to DeveloperActions itself.
   */
  public static DeveloperActions newInstance(Context context,
      DeveloperPreferences developerPreferences, DevelopmentConfig developmentConfig,
      ExperimentalFeaturesConfig experimentalFeaturesConfig, FaqCommandProvider faqCommandProvider,
      PushMessageHandler pushMessageHandler, AutoBackupAdvertising autoBackupAdvertising,
      BackupNotificationManager backupNotificationManager, SpotlightStore spotlightStore,
      AttentionMessageStore attentionMessageStore, OnboardingStore onboardingStore,
      AutoBackupAdvertisingPreferences autoBackupAdvertisingPreferences,
      CocosPCLConfiguration cocosPCLConfiguration,
      ApplyAppSettingsCommandProvider applyAppSettingsCommandProvider,
      QuotaNotificationBuilder quotaNotificationBuilder, HostApi fileHostApi,
      AppSettingsPreferences appSettingsPreferences, AutoUploadStore autoUploadStore) {
    return new DeveloperActions(context, developerPreferences, developmentConfig, experimentalFeaturesConfig, faqCommandProvider, pushMessageHandler, autoBackupAdvertising, backupNotificationManager, spotlightStore, attentionMessageStore, onboardingStore, autoBackupAdvertisingPreferences, cocosPCLConfiguration, applyAppSettingsCommandProvider, quotaNotificationBuilder, fileHostApi, appSettingsPreferences, autoUploadStore);
  }
}
