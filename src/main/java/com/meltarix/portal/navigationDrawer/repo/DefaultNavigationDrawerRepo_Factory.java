/*
 * Dagger factory that builds DefaultNavigationDrawerRepo from a database, a context and a feature
 * manager, each held as a Provider. get() asks each provider for a value at call time and passes
 * them to the constructor, so every get() creates a new repo. newInstance lets callers build one
 * from values they already hold.
 */
package com.meltarix.portal.navigationDrawer.repo;

import android.content.Context;

import com.meltarix.portal.android.database.room.MailDatabase;
import com.meltarix.portal.featuretoggle.FeatureManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DefaultNavigationDrawerRepo_Factory implements Factory<DefaultNavigationDrawerRepo> {
  private final Provider<MailDatabase> databaseProvider;

  private final Provider<Context> contextProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  public DefaultNavigationDrawerRepo_Factory(Provider<MailDatabase> databaseProvider,
      Provider<Context> contextProvider, Provider<FeatureManager> featureManagerProvider) {
    this.databaseProvider = databaseProvider;
    this.contextProvider = contextProvider;
    this.featureManagerProvider = featureManagerProvider;
  }

  @Override
  public DefaultNavigationDrawerRepo get() {
    // The providers are read in constructor-argument order: database, then context, then feature
    // manager.
    return newInstance(databaseProvider.get(), contextProvider.get(), featureManagerProvider.get());
  }

  public static DefaultNavigationDrawerRepo_Factory create(Provider<MailDatabase> databaseProvider,
      Provider<Context> contextProvider, Provider<FeatureManager> featureManagerProvider) {
    return new DefaultNavigationDrawerRepo_Factory(databaseProvider, contextProvider, featureManagerProvider);
  }

  public static DefaultNavigationDrawerRepo newInstance(MailDatabase database, Context context,
      FeatureManager featureManager) {
    return new DefaultNavigationDrawerRepo(database, context, featureManager);
  }
}
