/*
 * Builds MailListActionProvider objects for Dagger. The constructor keeps seven javax.inject
 * Providers. get() resolves each one and hands the results to newInstance, which calls the
 * MailListActionProvider constructor. create() builds the factory from providers. newInstance()
 * lets a caller that already holds the seven values build the object without any providers.
 */
package com.meltarix.portal.ui.maillist;

import com.meltarix.portal.database.repositories.FolderRepository;
import com.meltarix.portal.database.repositories.MailRepository;
import com.meltarix.portal.injection.modules.MailListConnector;
import com.meltarix.portal.trackingcrashes.CrashManager;
import com.meltarix.portal.ui.maillist.viewmodel.MailListClickExecutor;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

/**
 * As a Dagger Factory this class is itself a Provider<MailListActionProvider>, so an instance can
 * be passed wherever such a provider is expected. It holds nothing but final provider fields, so
 * one factory can serve any number of get() calls.
 */
public final class MailListActionProvider_Factory implements Factory<MailListActionProvider> {
  private final Provider<MailListClickExecutor> mailListItemClickExecutorProvider;

  private final Provider<MailsGetter> mailsGetterProvider;

  private final Provider<MailsDeleteActionHandler> mailsDeleteActionHandlerProvider;

  /**
   * The whole map is one dependency: get() asks for it once per built instance and passes that
   * single map reference on.
   */
  private final Provider<Map<Integer, MailListConnector>> specialMailListConnectorsProvider;

  private final Provider<MailRepository> mailRepositoryProvider;

  private final Provider<FolderRepository> folderRepositoryProvider;

  private final Provider<CrashManager> crashManagerProvider;

  /**
   * Only stores the providers and calls none of them, so creating the factory creates no
   * dependencies yet.
   */
  public MailListActionProvider_Factory(
      Provider<MailListClickExecutor> mailListItemClickExecutorProvider,
      Provider<MailsGetter> mailsGetterProvider,
      Provider<MailsDeleteActionHandler> mailsDeleteActionHandlerProvider,
      Provider<Map<Integer, MailListConnector>> specialMailListConnectorsProvider,
      Provider<MailRepository> mailRepositoryProvider,
      Provider<FolderRepository> folderRepositoryProvider,
      Provider<CrashManager> crashManagerProvider) {
    this.mailListItemClickExecutorProvider = mailListItemClickExecutorProvider;
    this.mailsGetterProvider = mailsGetterProvider;
    this.mailsDeleteActionHandlerProvider = mailsDeleteActionHandlerProvider;
    this.specialMailListConnectorsProvider = specialMailListConnectorsProvider;
    this.mailRepositoryProvider = mailRepositoryProvider;
    this.folderRepositoryProvider = folderRepositoryProvider;
    this.crashManagerProvider = crashManagerProvider;
  }

  /**
   * Every call resolves all seven providers again and returns a new MailListActionProvider.
   * Whether the dependencies are shared between those instances depends on how each provider is
   * bound. Arguments are evaluated left to right, so if one provider throws, the later ones are
   * never asked and no instance is made.
   */
  @Override
  public MailListActionProvider get() {
    return newInstance(
        mailListItemClickExecutorProvider.get(),
        mailsGetterProvider.get(),
        mailsDeleteActionHandlerProvider.get(),
        specialMailListConnectorsProvider.get(),
        mailRepositoryProvider.get(),
        folderRepositoryProvider.get(),
        crashManagerProvider.get());
  }

  /**
   * Forwards its arguments unchanged to the constructor and returns a new factory on each call.
   */
  public static MailListActionProvider_Factory create(
      Provider<MailListClickExecutor> mailListItemClickExecutorProvider,
      Provider<MailsGetter> mailsGetterProvider,
      Provider<MailsDeleteActionHandler> mailsDeleteActionHandlerProvider,
      Provider<Map<Integer, MailListConnector>> specialMailListConnectorsProvider,
      Provider<MailRepository> mailRepositoryProvider,
      Provider<FolderRepository> folderRepositoryProvider,
      Provider<CrashManager> crashManagerProvider) {
    return new MailListActionProvider_Factory(
        mailListItemClickExecutorProvider,
        mailsGetterProvider,
        mailsDeleteActionHandlerProvider,
        specialMailListConnectorsProvider,
        mailRepositoryProvider,
        folderRepositoryProvider,
        crashManagerProvider);
  }

  public static MailListActionProvider newInstance(
      MailListClickExecutor mailListItemClickExecutor,
      MailsGetter mailsGetter,
      MailsDeleteActionHandler mailsDeleteActionHandler,
      Map<Integer, MailListConnector> specialMailListConnectors,
      MailRepository mailRepository,
      FolderRepository folderRepository,
      CrashManager crashManager) {
    // Arguments are passed by position, so their order here must stay in step with the
    // MailListActionProvider constructor's parameter list.
    return new MailListActionProvider(
        mailListItemClickExecutor,
        mailsGetter,
        mailsDeleteActionHandler,
        specialMailListConnectors,
        mailRepository,
        folderRepository,
        crashManager);
  }
}
