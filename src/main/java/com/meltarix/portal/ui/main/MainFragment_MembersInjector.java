/*
 * Fills eight injectable fields on a MainFragment that already exists, taking one value from each
 * held Provider. The constructor or create captures the providers once. injectMembers then calls
 * get on each provider in a fixed order and passes each result to a static setter, which writes
 * the matching field directly. The static setters can also be called alone to set a single field
 * without going through any provider. Nothing here builds the fragment or checks values, so
 * whatever a provider returns, null included, is written as is.
 */
package com.meltarix.portal.ui.main;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.mail.tracking.MailModuleTracker;
import com.meltarix.portal.database.repositories.FolderRepository;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.modules.MailIntentResolver;
import com.meltarix.portal.newsletter.webview.NewsletterWebHandshakeStatus;
import com.meltarix.portal.ui.maillist.MailListModuleAdapterImpl;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainFragment_MembersInjector implements MembersInjector<MainFragment> {
  /**
   * Each provider is kept unresolved, and get is only called inside injectMembers, so every
   * injection asks the provider again rather than reusing an earlier value.
   */
  private final Provider<MailModuleTracker> trackerProvider;

  private final Provider<MailIntentResolver> mailIntentResolverProvider;

  private final Provider<MainFragmentViewModelFactory> mainFragmentViewModelFactoryProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<MailListModuleAdapterImpl> mailListModuleAdapterImplProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<FolderRepository> folderRepositoryProvider;

  private final Provider<NewsletterWebHandshakeStatus> newsletterWebHandshakeStatusProvider;

  /**
   * Only stores the eight providers, so building the injector never triggers creation of any
   * dependency.
   */
  public MainFragment_MembersInjector(Provider<MailModuleTracker> trackerProvider,
      Provider<MailIntentResolver> mailIntentResolverProvider,
      Provider<MainFragmentViewModelFactory> mainFragmentViewModelFactoryProvider,
      Provider<Preferences> preferencesProvider,
      Provider<MailListModuleAdapterImpl> mailListModuleAdapterImplProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<FolderRepository> folderRepositoryProvider,
      Provider<NewsletterWebHandshakeStatus> newsletterWebHandshakeStatusProvider) {
    this.trackerProvider = trackerProvider;
    this.mailIntentResolverProvider = mailIntentResolverProvider;
    this.mainFragmentViewModelFactoryProvider = mainFragmentViewModelFactoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.mailListModuleAdapterImplProvider = mailListModuleAdapterImplProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.folderRepositoryProvider = folderRepositoryProvider;
    this.newsletterWebHandshakeStatusProvider = newsletterWebHandshakeStatusProvider;
  }

  /**
   * Forwards to the constructor unchanged and returns the interface type, so callers depend only
   * on MembersInjector.
   */
  public static MembersInjector<MainFragment> create(
      Provider<MailModuleTracker> trackerProvider,
      Provider<MailIntentResolver> mailIntentResolverProvider,
      Provider<MainFragmentViewModelFactory> mainFragmentViewModelFactoryProvider,
      Provider<Preferences> preferencesProvider,
      Provider<MailListModuleAdapterImpl> mailListModuleAdapterImplProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<FolderRepository> folderRepositoryProvider,
      Provider<NewsletterWebHandshakeStatus> newsletterWebHandshakeStatusProvider) {
    return new MainFragment_MembersInjector(trackerProvider, mailIntentResolverProvider, mainFragmentViewModelFactoryProvider, preferencesProvider, mailListModuleAdapterImplProvider, featureManagerProvider, folderRepositoryProvider, newsletterWebHandshakeStatusProvider);
  }

  /**
   * Resolves and assigns one field at a time, from tracker first to newsletterWebHandshakeStatus
   * last; if a get throws, fields already set keep their new values and the later ones are left
   * untouched.
   */
  @Override
  public void injectMembers(MainFragment instance) {
    injectTracker(instance, trackerProvider.get());
    injectMailIntentResolver(instance, mailIntentResolverProvider.get());
    injectMainFragmentViewModelFactory(instance, mainFragmentViewModelFactoryProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectMailListModuleAdapterImpl(instance, mailListModuleAdapterImplProvider.get());
    injectFeatureManager(instance, featureManagerProvider.get());
    injectFolderRepository(instance, folderRepositoryProvider.get());
    injectNewsletterWebHandshakeStatus(instance, newsletterWebHandshakeStatusProvider.get());
  }

  /**
   * A plain field write, so MainFragment's tracker must be non-private and reachable from this
   * package; the same holds for each setter below.
   */
  public static void injectTracker(MainFragment instance, MailModuleTracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectMailIntentResolver(MainFragment instance,
      MailIntentResolver mailIntentResolver) {
    instance.mailIntentResolver = mailIntentResolver;
  }

  public static void injectMainFragmentViewModelFactory(MainFragment instance,
      MainFragmentViewModelFactory mainFragmentViewModelFactory) {
    instance.mainFragmentViewModelFactory = mainFragmentViewModelFactory;
  }

  /**
   * Called fourth by injectMembers, after the view model factory and before the mail list adapter.
   */
  public static void injectPreferences(MainFragment instance, Preferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectMailListModuleAdapterImpl(MainFragment instance,
      MailListModuleAdapterImpl mailListModuleAdapterImpl) {
    instance.mailListModuleAdapterImpl = mailListModuleAdapterImpl;
  }

  public static void injectFeatureManager(MainFragment instance, FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }

  public static void injectFolderRepository(MainFragment instance,
      FolderRepository folderRepository) {
    instance.folderRepository = folderRepository;
  }

  /**
   * This is the last write injectMembers makes, so when it runs the seven earlier fields already
   * hold their values.
   */
  public static void injectNewsletterWebHandshakeStatus(MainFragment instance,
      NewsletterWebHandshakeStatus newsletterWebHandshakeStatus) {
    instance.newsletterWebHandshakeStatus = newsletterWebHandshakeStatus;
  }
}
