/*
 * Dagger members injector for MailModule. It keeps a provider for each of three fields: the login
 * wizard step factory, the IAP configuration provider and the application context. injectMembers
 * sets those fields on an existing instance from the providers, and create is the static way to
 * build the injector.
 */
package com.meltarix.portal.modules;

import android.content.Context;

import com.meltarix.portal.cocosconfig.iap.IAPConfigurationProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * The injector only sets fields. It never constructs the MailModule itself.
 */
public final class MailModule_MembersInjector implements MembersInjector<MailModule> {
  private final Provider<MailLoginWizardStepFactory> stepFactoryProvider;

  private final Provider<IAPConfigurationProvider> iapConfigurationProviderProvider;

  private final Provider<Context> appContextProvider;

  public MailModule_MembersInjector(Provider<MailLoginWizardStepFactory> stepFactoryProvider,
      Provider<IAPConfigurationProvider> iapConfigurationProviderProvider,
      Provider<Context> appContextProvider) {
    this.stepFactoryProvider = stepFactoryProvider;
    this.iapConfigurationProviderProvider = iapConfigurationProviderProvider;
    this.appContextProvider = appContextProvider;
  }

  public static MembersInjector<MailModule> create(
      Provider<MailLoginWizardStepFactory> stepFactoryProvider,
      Provider<IAPConfigurationProvider> iapConfigurationProviderProvider,
      Provider<Context> appContextProvider) {
    return new MailModule_MembersInjector(stepFactoryProvider, iapConfigurationProviderProvider, appContextProvider);
  }

  @Override
  public void injectMembers(MailModule instance) {
    // get() is called on each injection. Whether that yields a new object or a shared one is up to
    // each provider's scope.
    instance.stepFactory = stepFactoryProvider.get();
    instance.iapConfigurationProvider = iapConfigurationProviderProvider.get();
    instance.appContext = appContextProvider.get();
  }
}
