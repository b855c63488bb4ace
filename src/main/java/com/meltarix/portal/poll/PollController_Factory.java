/*
 * Builds PollController instances for Dagger, from one Provider per constructor dependency. get()
 * asks each plain provider for a value on every call and returns a new controller. The two worker
 * enqueuer providers are instead wrapped with DoubleCheck.lazy, so each controller gets its own
 * Lazy, which calls the provider once on first use and caches the result. create only stores the
 * providers, and newInstance builds a controller from dependencies that are already resolved.
 */
package com.meltarix.portal.poll;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.commands.mail.rest.MailFolderTreeRefresher;
import com.meltarix.portal.core.controller.rest.RestNonPersistedCommandsExecutor;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.util.TimeProvider;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class PollController_Factory implements Factory<PollController> {
  /**
   * The providers are kept in the same order as PollController's constructor parameters, and get()
   * passes them through by position.
   */
  private final Provider<Preferences> preferencesProvider;

  private final Provider<FolderProviderClient> folderProviderClientProvider;

  private final Provider<RestNonPersistedCommandsExecutor> restNonPersistedCommandsExecutorProvider;

  private final Provider<ReschedulePollWorker.Enqueuer> reschedulePollWorkerEnqueuerProvider;

  private final Provider<PollWorker.Enqueuer> pollWorkerEnqueuerProvider;

  private final Provider<TimeProvider> timeProvider;

  private final Provider<MailFolderTreeRefresher> mailFolderTreeRefresherProvider;

  public PollController_Factory(
      Provider<Preferences> preferencesProvider,
      Provider<FolderProviderClient> folderProviderClientProvider,
      Provider<RestNonPersistedCommandsExecutor> restNonPersistedCommandsExecutorProvider,
      Provider<ReschedulePollWorker.Enqueuer> reschedulePollWorkerEnqueuerProvider,
      Provider<PollWorker.Enqueuer> pollWorkerEnqueuerProvider,
      Provider<TimeProvider> timeProvider,
      Provider<MailFolderTreeRefresher> mailFolderTreeRefresherProvider) {
    this.preferencesProvider = preferencesProvider;
    this.folderProviderClientProvider = folderProviderClientProvider;
    this.restNonPersistedCommandsExecutorProvider = restNonPersistedCommandsExecutorProvider;
    this.reschedulePollWorkerEnqueuerProvider = reschedulePollWorkerEnqueuerProvider;
    this.pollWorkerEnqueuerProvider = pollWorkerEnqueuerProvider;
    this.timeProvider = timeProvider;
    this.mailFolderTreeRefresherProvider = mailFolderTreeRefresherProvider;
  }

  /**
   * Each call builds a new PollController and pulls values from the providers again. Whether those
   * values are shared instances depends on how each provider is bound.
   */
  @Override
  public PollController get() {
    return new PollController(
        preferencesProvider.get(),
        folderProviderClientProvider.get(),
        restNonPersistedCommandsExecutorProvider.get(),
        DoubleCheck.lazy(reschedulePollWorkerEnqueuerProvider),
        DoubleCheck.lazy(pollWorkerEnqueuerProvider),
        timeProvider.get(),
        mailFolderTreeRefresherProvider.get());
  }

  /**
   * Static entry point that only stores the providers. No dependency is requested until get()
   * runs.
   */
  public static PollController_Factory create(
      Provider<Preferences> preferencesProvider,
      Provider<FolderProviderClient> folderProviderClientProvider,
      Provider<RestNonPersistedCommandsExecutor> restNonPersistedCommandsExecutorProvider,
      Provider<ReschedulePollWorker.Enqueuer> reschedulePollWorkerEnqueuerProvider,
      Provider<PollWorker.Enqueuer> pollWorkerEnqueuerProvider,
      Provider<TimeProvider> timeProvider,
      Provider<MailFolderTreeRefresher> mailFolderTreeRefresherProvider) {
    return new PollController_Factory(
        preferencesProvider,
        folderProviderClientProvider,
        restNonPersistedCommandsExecutorProvider,
        reschedulePollWorkerEnqueuerProvider,
        pollWorkerEnqueuerProvider,
        timeProvider,
        mailFolderTreeRefresherProvider);
  }

  /**
   * Builds a controller directly from resolved values, with the caller supplying the Lazy wrappers
   * itself.
   */
  public static PollController newInstance(
      Preferences preferences,
      FolderProviderClient folderProviderClient,
      RestNonPersistedCommandsExecutor restNonPersistedCommandsExecutor,
      Lazy<ReschedulePollWorker.Enqueuer> reschedulePollWorkerEnqueuer,
      Lazy<PollWorker.Enqueuer> pollWorkerEnqueuer,
      TimeProvider timeProvider,
      MailFolderTreeRefresher mailFolderTreeRefresher) {
    return new PollController(
      preferences,
      folderProviderClient,
      restNonPersistedCommandsExecutor,
      reschedulePollWorkerEnqueuer,
      pollWorkerEnqueuer,
      timeProvider,
      mailFolderTreeRefresher);
  }
}
