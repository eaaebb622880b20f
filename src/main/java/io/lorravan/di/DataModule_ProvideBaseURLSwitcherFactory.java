/*
 * Supplies BaseURLSwitcher by resolving a SharedPreferences instance and passing it to
 * DataModule.provideBaseURLSwitcher.
 */
package io.lorravan.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.lorravan.rest.BaseURLSwitcher;

import javax.inject.Provider;

public final class DataModule_ProvideBaseURLSwitcherFactory implements Factory<BaseURLSwitcher> {
  private final DataModule module;

  /**
   * The module method declares the "account_data" qualifier, so this provider must yield that
   * file. The type alone cannot distinguish it from the properties file.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public DataModule_ProvideBaseURLSwitcherFactory(DataModule module,
      Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public BaseURLSwitcher get() {
    // Resolves the preferences on each call, and no instance is held here.
    return provideBaseURLSwitcher(module, prefsProvider.get());
  }

  public static DataModule_ProvideBaseURLSwitcherFactory create(DataModule module,
      Provider<SharedPreferences> prefsProvider) {
    return new DataModule_ProvideBaseURLSwitcherFactory(module, prefsProvider);
  }

  /**
   * Rejects a null result from the module with a NullPointerException.
   */
  public static BaseURLSwitcher provideBaseURLSwitcher(DataModule instance, SharedPreferences prefs) {
    return Preconditions.checkNotNullFromProvides(instance.provideBaseURLSwitcher(prefs));
  }
}
