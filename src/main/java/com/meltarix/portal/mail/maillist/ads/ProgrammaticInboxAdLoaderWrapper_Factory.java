/*
 * Builds ProgrammaticInboxAdLoaderWrapper objects for a Dagger component from a module adapter and
 * two ad loaders. get() takes one value from each of the three providers and passes them to
 * newInstance, which calls the wrapper's constructor. create() wraps the providers into a factory.
 */
package com.meltarix.portal.mail.maillist.ads;

import com.meltarix.portal.mail.maillist.MailListModuleAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProgrammaticInboxAdLoaderWrapper_Factory implements Factory<ProgrammaticInboxAdLoaderWrapper> {
  private final Provider<MailListModuleAdapter> moduleAdapterProvider;

  private final Provider<CriteoInboxAdLoader> criteoInboxAdLoaderProvider;

  private final Provider<GoogleInboxAdLoaderNew> googleInboxAdLoaderNewProvider;

  public ProgrammaticInboxAdLoaderWrapper_Factory(
      Provider<MailListModuleAdapter> moduleAdapterProvider,
      Provider<CriteoInboxAdLoader> criteoInboxAdLoaderProvider,
      Provider<GoogleInboxAdLoaderNew> googleInboxAdLoaderNewProvider) {
    this.moduleAdapterProvider = moduleAdapterProvider;
    this.criteoInboxAdLoaderProvider = criteoInboxAdLoaderProvider;
    this.googleInboxAdLoaderNewProvider = googleInboxAdLoaderNewProvider;
  }

  @Override
  public ProgrammaticInboxAdLoaderWrapper get() {
    // Every call fetches all three dependencies anew from their providers before building the
    // wrapper. Any sharing of the loaders between wrappers comes only from how those providers are
    // scoped.
    return newInstance(moduleAdapterProvider.get(), criteoInboxAdLoaderProvider.get(), googleInboxAdLoaderNewProvider.get());
  }

  public static ProgrammaticInboxAdLoaderWrapper_Factory create(
      Provider<MailListModuleAdapter> moduleAdapterProvider,
      Provider<CriteoInboxAdLoader> criteoInboxAdLoaderProvider,
      Provider<GoogleInboxAdLoaderNew> googleInboxAdLoaderNewProvider) {
    return new ProgrammaticInboxAdLoaderWrapper_Factory(moduleAdapterProvider, criteoInboxAdLoaderProvider, googleInboxAdLoaderNewProvider);
  }

  public static ProgrammaticInboxAdLoaderWrapper newInstance(MailListModuleAdapter moduleAdapter,
      CriteoInboxAdLoader criteoInboxAdLoader,
      GoogleInboxAdLoaderNew googleInboxAdLoaderNew) {
    // No argument is checked here; the constructor receives the three values in the order given.
    return new ProgrammaticInboxAdLoaderWrapper(moduleAdapter, criteoInboxAdLoader, googleInboxAdLoaderNew);
  }
}
