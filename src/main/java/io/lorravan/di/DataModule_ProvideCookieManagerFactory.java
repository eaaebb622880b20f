/*
 * Supplies CookieManager by resolving SharedPreferences and passing it to
 * DataModule.provideCookieManager.
 */
package io.lorravan.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.lorravan.rest.CookieManager;

import javax.inject.Provider;

public final class DataModule_ProvideCookieManagerFactory implements Factory<CookieManager> {
  private final DataModule module;

  /**
   * The module method requires the "account_data" file. This plain SharedPreferences type would
   * also accept the properties file, which would give cookies the wrong store.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public DataModule_ProvideCookieManagerFactory(DataModule module,
      Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public CookieManager get() {
    // Resolves the preferences anew on each call, and no CookieManager is held here.
    return provideCookieManager(module, prefsProvider.get());
  }

  public static DataModule_ProvideCookieManagerFactory create(DataModule module,
      Provider<SharedPreferences> prefsProvider) {
    return new DataModule_ProvideCookieManagerFactory(module, prefsProvider);
  }

  /**
   * A null from the module is turned into a NullPointerException.
   */
  public static CookieManager provideCookieManager(DataModule instance, SharedPreferences prefs) {
    return Preconditions.checkNotNullFromProvides(instance.provideCookieManager(prefs));
  }
}
