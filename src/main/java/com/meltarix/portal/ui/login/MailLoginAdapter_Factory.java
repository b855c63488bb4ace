/*
 * Dagger factory that builds MailLoginAdapter from nine providers. create stores the providers
 * once. Each get() resolves all nine immediately and passes the values in constructor order to
 * newInstance, which calls the MailLoginAdapter constructor. No dependency is wrapped in Lazy, so
 * every dependency is obtained before the adapter exists, and each get() yields a new adapter.
 */
package com.meltarix.portal.ui.login;

import android.content.Context;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.cocosconfig.ConfigUpdater;
import com.meltarix.portal.commands.CocosCommandProvider;
import com.meltarix.portal.commands.login.authcodegrant.AuthorizationCodeGrantHandler;
import com.meltarix.portal.commands.mail.CommandFactory;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.manager.ConfigHandler;
import com.meltarix.portal.manager.LoginWizardConfigBlock;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MailLoginAdapter_Factory implements Factory<MailLoginAdapter> {
  /**
   * Each provider field supplies one constructor argument and is fixed once the factory is built.
   */
  private final Provider<Context> contextProvider;

  /**
   * Unlike the other fields, this name has no "Provider" suffix, but it still holds a Provider of
   * CocosCommandProvider.
   */
  private final Provider<CocosCommandProvider> cocosCommandProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<CommandFactory> commandFactoryProvider;

  private final Provider<AuthorizationCodeGrantHandler> authorizationCodeGrantHandlerProvider;

  private final Provider<ConfigUpdater> configUpdaterProvider;

  private final Provider<ConfigHandler> configHandlerProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<LoginWizardConfigBlock> loginWizardConfigBlockProvider;

  /**
   * Only stores the providers. Nothing is resolved until get() is called.
   */
  public MailLoginAdapter_Factory(Provider<Context> contextProvider,
      Provider<CocosCommandProvider> cocosCommandProvider,
      Provider<Preferences> preferencesProvider,
      Provider<CommandFactory> commandFactoryProvider,
      Provider<AuthorizationCodeGrantHandler> authorizationCodeGrantHandlerProvider,
      Provider<ConfigUpdater> configUpdaterProvider,
      Provider<ConfigHandler> configHandlerProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<LoginWizardConfigBlock> loginWizardConfigBlockProvider) {
    this.contextProvider = contextProvider;
    this.cocosCommandProvider = cocosCommandProvider;
    this.preferencesProvider = preferencesProvider;
    this.commandFactoryProvider = commandFactoryProvider;
    this.authorizationCodeGrantHandlerProvider = authorizationCodeGrantHandlerProvider;
    this.configUpdaterProvider = configUpdaterProvider;
    this.configHandlerProvider = configHandlerProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.loginWizardConfigBlockProvider = loginWizardConfigBlockProvider;
  }

  @Override
  public MailLoginAdapter get() {
    // Calls each provider's get() in the same order as the constructor parameters. Whether a
    // provider returns a shared or a fresh object depends on how it is bound, not on this factory.
    return newInstance(contextProvider.get(), cocosCommandProvider.get(), preferencesProvider.get(), commandFactoryProvider.get(), authorizationCodeGrantHandlerProvider.get(), configUpdaterProvider.get(), configHandlerProvider.get(), featureManagerProvider.get(), loginWizardConfigBlockProvider.get());
  }

  /**
   * Static entry point used to wire this factory. It forwards the nine providers unchanged to the
   * constructor.
   */
  public static MailLoginAdapter_Factory create(Provider<Context> contextProvider,
      Provider<CocosCommandProvider> cocosCommandProvider,
      Provider<Preferences> preferencesProvider,
      Provider<CommandFactory> commandFactoryProvider,
      Provider<AuthorizationCodeGrantHandler> authorizationCodeGrantHandlerProvider,
      Provider<ConfigUpdater> configUpdaterProvider,
      Provider<ConfigHandler> configHandlerProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<LoginWizardConfigBlock> loginWizardConfigBlockProvider) {
    return new MailLoginAdapter_Factory(contextProvider, cocosCommandProvider, preferencesProvider, commandFactoryProvider, authorizationCodeGrantHandlerProvider, configUpdaterProvider, configHandlerProvider, featureManagerProvider, loginWizardConfigBlockProvider);
  }

  /**
   * Builds the adapter from values that are already resolved. The arguments are passed
   * positionally, so their order must stay in step with MailLoginAdapter's constructor.
   */
  public static MailLoginAdapter newInstance(Context context,
      CocosCommandProvider cocosCommandProvider, Preferences preferences,
      CommandFactory commandFactory,
      AuthorizationCodeGrantHandler authorizationCodeGrantHandler, ConfigUpdater configUpdater,
      ConfigHandler configHandler, FeatureManager featureManager,
      LoginWizardConfigBlock loginWizardConfigBlock) {
    return new MailLoginAdapter(context, cocosCommandProvider, preferences, commandFactory, authorizationCodeGrantHandler, configUpdater, configHandler, featureManager, loginWizardConfigBlock);
  }
}
