/*
 * Creates CriteoInboxAdLoader objects for a Dagger component from six injected dependencies. The
 * factory keeps one Provider for each constructor argument. get() asks each provider for a value
 * and hands the six values to newInstance, which calls the loader's constructor. create() wraps a
 * set of providers in a factory. newInstance lets code that already holds the dependencies build a
 * loader directly.
 */
package com.meltarix.portal.mail.maillist.ads;

import android.content.Context;

import com.meltarix.portal.android.database.room.InboxAdRoomDatabase;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.mail.maillist.MailListModuleAdapter;
import com.meltarix.portal.util.MailListTimeProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CriteoInboxAdLoader_Factory implements Factory<CriteoInboxAdLoader> {
  private final Provider<MailListModuleAdapter> moduleAdapterProvider;

  private final Provider<MailListTimeProvider> timeProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<InboxAdRoomDatabase> inboxAdRoomDatabaseProvider;

  private final Provider<Context> appContextProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public CriteoInboxAdLoader_Factory(Provider<MailListModuleAdapter> moduleAdapterProvider,
      Provider<MailListTimeProvider> timeProvider, Provider<Tracker> trackerProvider,
      Provider<InboxAdRoomDatabase> inboxAdRoomDatabaseProvider,
      Provider<Context> appContextProvider, Provider<CoroutineDispatcher> dispatcherProvider) {
    this.moduleAdapterProvider = moduleAdapterProvider;
    this.timeProvider = timeProvider;
    this.trackerProvider = trackerProvider;
    this.inboxAdRoomDatabaseProvider = inboxAdRoomDatabaseProvider;
    this.appContextProvider = appContextProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CriteoInboxAdLoader get() {
    // Each call asks all six providers again and builds a new loader. Whether the adapter,
    // database, dispatcher and the other dependencies are shared between loaders therefore depends
    // on how those providers are scoped, not on this factory.
    return newInstance(moduleAdapterProvider.get(), timeProvider.get(), trackerProvider.get(), inboxAdRoomDatabaseProvider.get(), appContextProvider.get(), dispatcherProvider.get());
  }

  public static CriteoInboxAdLoader_Factory create(
      Provider<MailListModuleAdapter> moduleAdapterProvider,
      Provider<MailListTimeProvider> timeProvider, Provider<Tracker> trackerProvider,
      Provider<InboxAdRoomDatabase> inboxAdRoomDatabaseProvider,
      Provider<Context> appContextProvider, Provider<CoroutineDispatcher> dispatcherProvider) {
    return new CriteoInboxAdLoader_Factory(moduleAdapterProvider, timeProvider, trackerProvider, inboxAdRoomDatabaseProvider, appContextProvider, dispatcherProvider);
  }

  public static CriteoInboxAdLoader newInstance(MailListModuleAdapter moduleAdapter,
      MailListTimeProvider timeProvider, Tracker tracker,
      InboxAdRoomDatabase inboxAdRoomDatabase, Context appContext,
      CoroutineDispatcher dispatcher) {
    // The values go straight to the constructor with no checks, so a null returned by a provider
    // reaches the loader unchanged.
    return new CriteoInboxAdLoader(moduleAdapter, timeProvider, tracker, inboxAdRoomDatabase, appContext, dispatcher);
  }
}
