/*
 * Supplies PendingActionManager by resolving SharedPreferences and passing it to
 * DataModule.providePendingActionManager.
 */
package io.lorravan.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.lorravan.model.PendingActionManager;

import javax.inject.Provider;

public final class DataModule_ProvidePendingActionManagerFactory implements Factory<PendingActionManager> {
  private final DataModule module;

  /**
   * Unlike the other manager factories, this one must be given the "properties_data" file. Handing
   * it the account file would compile but mix pending actions into account data.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public DataModule_ProvidePendingActionManagerFactory(DataModule module,
      Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public PendingActionManager get() {
    // Resolves the preferences on every call, and no manager is cached here.
    return providePendingActionManager(module, prefsProvider.get());
  }

  public static DataModule_ProvidePendingActionManagerFactory create(DataModule module,
      Provider<SharedPreferences> prefsProvider) {
    return new DataModule_ProvidePendingActionManagerFactory(module, prefsProvider);
  }

  /**
   * checkNotNullFromProvides throws NullPointerException if the module returns null.
   */
  public static PendingActionManager providePendingActionManager(DataModule instance,
      SharedPreferences prefs) {
    return Preconditions.checkNotNullFromProvides(instance.providePendingActionManager(prefs));
  }
}
