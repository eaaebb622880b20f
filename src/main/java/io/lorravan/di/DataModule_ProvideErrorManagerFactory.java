/*
 * Supplies ErrorManager by resolving four dependencies (context, account preferences,
 * BriteDatabase and FirebaseIdDistributor) and passing them to DataModule.provideErrorManager.
 * Because the error manager needs the database and the distributor, fetching it can trigger their
 * construction.
 */
package io.lorravan.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.sqlbrite.BriteDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.lorravan.notifications.FirebaseIdDistributor;
import io.lorravan.rest.ErrorManager;

import javax.inject.Provider;

public final class DataModule_ProvideErrorManagerFactory implements Factory<ErrorManager> {
  private final DataModule module;

  private final Provider<Context> cxtProvider;

  /**
   * Must yield the "account_data" file that the module method's qualifier names. Only the caller's
   * choice of provider keeps the properties file out, because both have the same type.
   */
  private final Provider<SharedPreferences> prefsProvider;

  /**
   * Resolving this may build the BriteDatabase and its SqlBrite first.
   */
  private final Provider<BriteDatabase> dbProvider;

  /**
   * Each resolution calls DataModule.provideFirebaseIdDistributor, which takes no dependencies.
   */
  private final Provider<FirebaseIdDistributor> firebaseIdDistributorProvider;

  public DataModule_ProvideErrorManagerFactory(DataModule module, Provider<Context> cxtProvider,
      Provider<SharedPreferences> prefsProvider, Provider<BriteDatabase> dbProvider,
      Provider<FirebaseIdDistributor> firebaseIdDistributorProvider) {
    this.module = module;
    this.cxtProvider = cxtProvider;
    this.prefsProvider = prefsProvider;
    this.dbProvider = dbProvider;
    this.firebaseIdDistributorProvider = firebaseIdDistributorProvider;
  }

  @Override
  public ErrorManager get() {
    // Dependencies are resolved in argument order on every call. The factory caches neither them
    // nor the result.
    return provideErrorManager(module, cxtProvider.get(), prefsProvider.get(), dbProvider.get(), firebaseIdDistributorProvider.get());
  }

  public static DataModule_ProvideErrorManagerFactory create(DataModule module,
      Provider<Context> cxtProvider, Provider<SharedPreferences> prefsProvider,
      Provider<BriteDatabase> dbProvider, Provider<FirebaseIdDistributor> firebaseIdDistributorProvider) {
    return new DataModule_ProvideErrorManagerFactory(module, cxtProvider, prefsProvider, dbProvider, firebaseIdDistributorProvider);
  }

  /**
   * Usable without a factory instance. checkNotNullFromProvides throws NullPointerException when
   * the module returns null.
   */
  public static ErrorManager provideErrorManager(DataModule instance, Context cxt,
      SharedPreferences prefs, BriteDatabase db, FirebaseIdDistributor fidDistributor) {
    return Preconditions.checkNotNullFromProvides(instance.provideErrorManager(cxt, prefs, db, fidDistributor));
  }
}
