/*
 * Supplies the "properties_data" SharedPreferences by resolving the Application and calling
 * DataModule.providePropertiesSharedPrefs.
 */
package io.lorravan.di;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvidePropertiesSharedPrefsFactory implements Factory<SharedPreferences> {
  private final DataModule module;

  /**
   * The Application is the context used to open the private preference file.
   */
  private final Provider<Application> cxtProvider;

  public DataModule_ProvidePropertiesSharedPrefsFactory(DataModule module,
      Provider<Application> cxtProvider) {
    this.module = module;
    this.cxtProvider = cxtProvider;
  }

  @Override
  public SharedPreferences get() {
    // Each call asks the module again, which reopens the named file through the Application.
    return providePropertiesSharedPrefs(module, cxtProvider.get());
  }

  public static DataModule_ProvidePropertiesSharedPrefsFactory create(DataModule module,
      Provider<Application> cxtProvider) {
    return new DataModule_ProvidePropertiesSharedPrefsFactory(module, cxtProvider);
  }

  /**
   * A null from getSharedPreferences would be turned into a NullPointerException here.
   */
  public static SharedPreferences providePropertiesSharedPrefs(DataModule instance,
      Application cxt) {
    return Preconditions.checkNotNullFromProvides(instance.providePropertiesSharedPrefs(cxt));
  }
}
