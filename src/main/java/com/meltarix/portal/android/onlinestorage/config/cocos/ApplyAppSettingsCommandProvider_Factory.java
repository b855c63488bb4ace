/*
 * Builds ApplyAppSettingsCommandProvider objects for Dagger from seventeen Providers, one for each
 * constructor argument. The constructor and create() only store the providers and resolve none of
 * them. Each get() call resolves all of them in a fixed order and passes the values to
 * newInstance, which calls the target constructor. Nothing is cached, so every get() returns a new
 * ApplyAppSettingsCommandProvider; whether its dependencies are new or shared is up to each
 * provider.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.advertising.attentionmessage.AttentionMessagesManager;
import com.meltarix.portal.android.onlinestorage.config.AbTestingConfig;
import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences;
import com.meltarix.portal.android.onlinestorage.config.AutobackupConfig;
import com.meltarix.portal.android.onlinestorage.config.CrashTrackingConfig;
import com.meltarix.portal.android.onlinestorage.config.ExperimentalFeaturesConfig;
import com.meltarix.portal.android.onlinestorage.config.MonitoringConfig;
import com.meltarix.portal.android.onlinestorage.config.RegistrationConfig;
import com.meltarix.portal.android.onlinestorage.config.TrafficControlConfig;
import com.meltarix.portal.android.onlinestorage.config.UpsellingConfig;
import com.meltarix.portal.android.onlinestorage.developer.DeveloperPreferences;
import com.meltarix.portal.android.onlinestorage.mediabackup.advertising.AutoBackupAdvertising;
import com.meltarix.portal.android.onlinestorage.mediabackup.ui.CurrentTime;
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.PackageInformation;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Implements Dagger's Factory, so a component can ask for an ApplyAppSettingsCommandProvider
 * through get() whenever it needs one.
 */
public final class ApplyAppSettingsCommandProvider_Factory implements Factory<ApplyAppSettingsCommandProvider> {
  /**
   * Each field holds a provider rather than a value, so no dependency is created until get() runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider;

  private final Provider<PackageInformation> packageInformationProvider;

  private final Provider<CrashTrackingConfig> crashTrackingConfigProvider;

  private final Provider<AutoBackupAdvertising> autoBackupAdvertisingProvider;

  private final Provider<MonitoringConfig> monitoringConfigProvider;

  private final Provider<RegistrationConfig> registrationConfigProvider;

  private final Provider<AutobackupConfig> autobackupConfigProvider;

  private final Provider<UpsellingConfig> upsellingConfigProvider;

  private final Provider<TrafficControlConfig> trafficControlConfigProvider;

  private final Provider<ExperimentalFeaturesConfig> experimentalFeaturesConfigProvider;

  private final Provider<AttentionMessagesManager> attentionMessagesManagerProvider;

  private final Provider<DeveloperPreferences> developerPreferencesProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<AbTestingConfig> abTestingConfigProvider;

  private final Provider<AppSettingsPreferences> appSettingsPreferencesProvider;

  private final Provider<CurrentTime> currentTimeProvider;

  /**
   * Only stores the references and calls get() on none of them, so building the factory has no
   * side effects on the dependency graph.
   */
  public ApplyAppSettingsCommandProvider_Factory(Provider<Context> contextProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<PackageInformation> packageInformationProvider,
      Provider<CrashTrackingConfig> crashTrackingConfigProvider,
      Provider<AutoBackupAdvertising> autoBackupAdvertisingProvider,
      Provider<MonitoringConfig> monitoringConfigProvider,
      Provider<RegistrationConfig> registrationConfigProvider,
      Provider<AutobackupConfig> autobackupConfigProvider,
      Provider<UpsellingConfig> upsellingConfigProvider,
      Provider<TrafficControlConfig> trafficControlConfigProvider,
      Provider<ExperimentalFeaturesConfig> experimentalFeaturesConfigProvider,
      Provider<AttentionMessagesManager> attentionMessagesManagerProvider,
      Provider<DeveloperPreferences> developerPreferencesProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<AbTestingConfig> abTestingConfigProvider,
      Provider<AppSettingsPreferences> appSettingsPreferencesProvider,
      Provider<CurrentTime> currentTimeProvider) {
    this.contextProvider = contextProvider;
    this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
    this.packageInformationProvider = packageInformationProvider;
    this.crashTrackingConfigProvider = crashTrackingConfigProvider;
    this.autoBackupAdvertisingProvider = autoBackupAdvertisingProvider;
    this.monitoringConfigProvider = monitoringConfigProvider;
    this.registrationConfigProvider = registrationConfigProvider;
    this.autobackupConfigProvider = autobackupConfigProvider;
    this.upsellingConfigProvider = upsellingConfigProvider;
    this.trafficControlConfigProvider = trafficControlConfigProvider;
    this.experimentalFeaturesConfigProvider = experimentalFeaturesConfigProvider;
    this.attentionMessagesManagerProvider = attentionMessagesManagerProvider;
    this.developerPreferencesProvider = developerPreferencesProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.abTestingConfigProvider = abTestingConfigProvider;
    this.appSettingsPreferencesProvider = appSettingsPreferencesProvider;
    this.currentTimeProvider = currentTimeProvider;
  }

  @Override
  public ApplyAppSettingsCommandProvider get() {
    // Resolves the providers left to right in constructor order. If one throws, no instance is
    // built and the providers after it are never asked. Two calls give two distinct objects.
    return newInstance(contextProvider.get(), onlineStorageAccountManagerProvider.get(), packageInformationProvider.get(), crashTrackingConfigProvider.get(), autoBackupAdvertisingProvider.get(), monitoringConfigProvider.get(), registrationConfigProvider.get(), autobackupConfigProvider.get(), upsellingConfigProvider.get(), trafficControlConfigProvider.get(), experimentalFeaturesConfigProvider.get(), attentionMessagesManagerProvider.get(), developerPreferencesProvider.get(), okHttpClientProvider.get(), abTestingConfigProvider.get(), appSettingsPreferencesProvider.get(), currentTimeProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor. All seventeen parameter types
   * differ, so passing arguments in the wrong order fails to compile instead of wiring the wrong
   * dependency.
   */
  public static ApplyAppSettingsCommandProvider_Factory create(Provider<Context> contextProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<PackageInformation> packageInformationProvider,
      Provider<CrashTrackingConfig> crashTrackingConfigProvider,
      Provider<AutoBackupAdvertising> autoBackupAdvertisingProvider,
      Provider<MonitoringConfig> monitoringConfigProvider,
      Provider<RegistrationConfig> registrationConfigProvider,
      Provider<AutobackupConfig> autobackupConfigProvider,
      Provider<UpsellingConfig> upsellingConfigProvider,
      Provider<TrafficControlConfig> trafficControlConfigProvider,
      Provider<ExperimentalFeaturesConfig> experimentalFeaturesConfigProvider,
      Provider<AttentionMessagesManager> attentionMessagesManagerProvider,
      Provider<DeveloperPreferences> developerPreferencesProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<AbTestingConfig> abTestingConfigProvider,
      Provider<AppSettingsPreferences> appSettingsPreferencesProvider,
      Provider<CurrentTime> currentTimeProvider) {
    return new ApplyAppSettingsCommandProvider_Factory(contextProvider, onlineStorageAccountManagerProvider, packageInformationProvider, crashTrackingConfigProvider, autoBackupAdvertisingProvider, monitoringConfigProvider, registrationConfigProvider, autobackupConfigProvider, upsellingConfigProvider, trafficControlConfigProvider, experimentalFeaturesConfigProvider, attentionMessagesManagerProvider, developerPreferencesProvider, okHttpClientProvider, abTestingConfigProvider, appSettingsPreferencesProvider, currentTimeProvider);
  }

  /**
   * Lets a caller that already holds resolved dependencies skip the providers. To add a
   * dependency, it has to be added in the same position in the field list, both constructors,
   * create(), get() and here, matching the ApplyAppSettingsCommandProvider constructor.
   */
  public static ApplyAppSettingsCommandProvider newInstance(Context context,
      OnlineStorageAccountManager onlineStorageAccountManager,
      PackageInformation packageInformation, CrashTrackingConfig crashTrackingConfig,
      AutoBackupAdvertising autoBackupAdvertising, MonitoringConfig monitoringConfig,
      RegistrationConfig registrationConfig, AutobackupConfig autobackupConfig,
      UpsellingConfig upsellingConfig, TrafficControlConfig trafficControlConfig,
      ExperimentalFeaturesConfig experimentalFeaturesConfig,
      AttentionMessagesManager attentionMessagesManager, DeveloperPreferences developerPreferences,
      OkHttpClient okHttpClient, AbTestingConfig abTestingConfig,
      AppSettingsPreferences appSettingsPreferences, CurrentTime currentTime) {
    // Passes the arguments through unchanged and in the same order; this class does no checks for
    // null.
    return new ApplyAppSettingsCommandProvider(context, onlineStorageAccountManager, packageInformation, crashTrackingConfig, autoBackupAdvertising, monitoringConfig, registrationConfig, autobackupConfig, upsellingConfig, trafficControlConfig, experimentalFeaturesConfig, attentionMessagesManager, developerPreferences, okHttpClient, abTestingConfig, appSettingsPreferences, currentTime);
  }
}
