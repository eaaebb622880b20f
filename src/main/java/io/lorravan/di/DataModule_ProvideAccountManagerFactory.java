/*
 * Supplies AccountManager by resolving a Context and a SharedPreferences provider, then calling
 * DataModule.provideAccountManager.
 */
package io.lorravan.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.lorravan.model.AccountManager;

import javax.inject.Provider;

public final class DataModule_ProvideAccountManagerFactory implements Factory<AccountManager> {
  private final DataModule module;

  private final Provider<Context> cxtProvider;

  /**
   * Typed as plain SharedPreferences, yet the module method expects the "account_data" file. A
   * provider for the properties file would still compile here but hand the account manager the
   * wrong store.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public DataModule_ProvideAccountManagerFactory(DataModule module,
      Provider<Context> cxtProvider, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.cxtProvider = cxtProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AccountManager get() {
    // Resolves the context first, then the preferences, on every call, and caches nothing.
    return provideAccountManager(module, cxtProvider.get(), prefsProvider.get());
  }

  public static DataModule_ProvideAccountManagerFactory create(DataModule module,
      Provider<Context> cxtProvider, Provider<SharedPreferences> prefsProvider) {
    return new DataModule_ProvideAccountManagerFactory(module, cxtProvider, prefsProvider);
  }

  /**
   * checkNotNullFromProvides turns a null result from the module into a NullPointerException.
   */
  public static AccountManager provideAccountManager(DataModule instance, Context cxt,
      SharedPreferences prefs) {
    return Preconditions.checkNotNullFromProvides(instance.provideAccountManager(cxt, prefs));
  }
}
