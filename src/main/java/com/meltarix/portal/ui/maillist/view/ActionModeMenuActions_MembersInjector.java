/*
 * A Dagger members injector for ActionModeMenuActions. create builds it from six providers, and
 * injectMembers fills the instance's six fields by calling get on each provider at injection time.
 * The providers are stored, not resolved, when the injector is built, so every injection asks them
 * again. Whether that returns new or shared objects depends on each provider. The fields are
 * assigned directly, so they must be visible in this package.
 */
package com.meltarix.portal.ui.maillist.view;

import android.content.Context;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.mail.tracking.MailModuleTracker;
import com.meltarix.portal.service.PersistentCommandEnqueuer;
import com.meltarix.portal.ui.maillist.MailComposeStarter;
import com.meltarix.portal.ui.maillist.MailListActionProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActionModeMenuActions_MembersInjector implements MembersInjector<ActionModeMenuActions> {
  private final Provider<Context> contextProvider;

  private final Provider<PersistentCommandEnqueuer> persistentCommandEnqueuerProvider;

  private final Provider<MailComposeStarter> mailComposeStarterProvider;

  private final Provider<MailListActionProvider> mailListActionProviderProvider;

  private final Provider<Preferences> preferencesProvider;

  /**
   * This provider fills the field named trackerHelper.
   */
  private final Provider<MailModuleTracker> trackerHelperProvider;

  public ActionModeMenuActions_MembersInjector(Provider<Context> contextProvider,
      Provider<PersistentCommandEnqueuer> persistentCommandEnqueuerProvider,
      Provider<MailComposeStarter> mailComposeStarterProvider,
      Provider<MailListActionProvider> mailListActionProviderProvider,
      Provider<Preferences> preferencesProvider, Provider<MailModuleTracker> trackerHelperProvider) {
    this.contextProvider = contextProvider;
    this.persistentCommandEnqueuerProvider = persistentCommandEnqueuerProvider;
    this.mailComposeStarterProvider = mailComposeStarterProvider;
    this.mailListActionProviderProvider = mailListActionProviderProvider;
    this.preferencesProvider = preferencesProvider;
    this.trackerHelperProvider = trackerHelperProvider;
  }

  /**
   * A static factory with the same arguments as the constructor.
   */
  public static MembersInjector<ActionModeMenuActions> create(Provider<Context> contextProvider,
      Provider<PersistentCommandEnqueuer> persistentCommandEnqueuerProvider,
      Provider<MailComposeStarter> mailComposeStarterProvider,
      Provider<MailListActionProvider> mailListActionProviderProvider,
      Provider<Preferences> preferencesProvider, Provider<MailModuleTracker> trackerHelperProvider) {
    return new ActionModeMenuActions_MembersInjector(contextProvider, persistentCommandEnqueuerProvider,
        mailComposeStarterProvider, mailListActionProviderProvider, preferencesProvider, trackerHelperProvider);
  }

  @Override
  public void injectMembers(ActionModeMenuActions instance) {
    instance.context = contextProvider.get();
    instance.persistentCommandEnqueuer = persistentCommandEnqueuerProvider.get();
    instance.mailComposeStarter = mailComposeStarterProvider.get();
    instance.mailListActionProvider = mailListActionProviderProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.trackerHelper = trackerHelperProvider.get();
  }
}
