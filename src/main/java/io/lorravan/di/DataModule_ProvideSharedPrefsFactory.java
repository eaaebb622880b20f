/*
 * Supplies the "account_data" SharedPreferences by resolving the Application and calling
 * DataModule.provideSharedPrefs.
 */
package io.lorravan.di;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideSharedPrefsFactory implements Factory<SharedPreferences> {
  private final DataModule module;

  /**
   * The Application opens the private account preference file.
   */
  private final Provider<Application> cxtProvider;

  public DataModule_ProvideSharedPrefsFactory(DataModule module, Provider<Application> cxtProvider) {
    this.module = module;
    this.cxtProvider = cxtProvider;
  }

  @Override
  public SharedPreferences get() {
    // Asks the module again on every call, and nothing is cached here.
    return provideSharedPrefs(module, cxtProvider.get());
  }

  public static DataModule_ProvideSharedPrefsFactory create(DataModule module,
      Provider<Application> cxtProvider) {
    return new DataModule_ProvideSharedPrefsFactory(module, cxtProvider);
  }

  /**
   * A null from the module becomes a NullPointerException.
   */
  public static SharedPreferences provideSharedPrefs(DataModule instance, Application cxt) {
    return Preconditions.checkNotNullFromProvides(instance.provideSharedPrefs(cxt));
  }
}
