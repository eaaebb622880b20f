/*
 * Supplies CallLogHelper by resolving a Context, the BriteDatabase and the AccountManager, then
 * calling DataModule.provideCallLogHelper. Resolving these dependencies can build the database
 * wrapper and the account manager first.
 */
package io.lorravan.di;

import android.content.Context;

import com.squareup.sqlbrite.BriteDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.lorravan.callregister.CallLogHelper;
import io.lorravan.model.AccountManager;

import javax.inject.Provider;

public final class DataModule_ProvideCallLogHelperFactory implements Factory<CallLogHelper> {
  private final DataModule module;

  private final Provider<Context> cxtProvider;

  /**
   * Resolving this provider may construct the BriteDatabase, which itself needs the Application
   * and SqlBrite.
   */
  private final Provider<BriteDatabase> dbProvider;

  /**
   * The AccountManager reached here reads the "account_data" preferences, so that file is created
   * before the helper if it is not open yet.
   */
  private final Provider<AccountManager> accountManagerProvider;

  public DataModule_ProvideCallLogHelperFactory(DataModule module, Provider<Context> cxtProvider,
      Provider<BriteDatabase> dbProvider, Provider<AccountManager> accountManagerProvider) {
    this.module = module;
    this.cxtProvider = cxtProvider;
    this.dbProvider = dbProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public CallLogHelper get() {
    // Dependencies are resolved left to right (context, database, account manager) on every call,
    // with no caching in the factory.
    return provideCallLogHelper(module, cxtProvider.get(), dbProvider.get(), accountManagerProvider.get());
  }

  public static DataModule_ProvideCallLogHelperFactory create(DataModule module,
      Provider<Context> cxtProvider, Provider<BriteDatabase> dbProvider,
      Provider<AccountManager> accountManagerProvider) {
    return new DataModule_ProvideCallLogHelperFactory(module, cxtProvider, dbProvider, accountManagerProvider);
  }

  /**
   * checkNotNullFromProvides throws NullPointerException if the module method returns null.
   */
  public static CallLogHelper provideCallLogHelper(DataModule instance, Context cxt,
      BriteDatabase db, AccountManager am) {
    return Preconditions.checkNotNullFromProvides(instance.provideCallLogHelper(cxt, db, am));
  }
}
