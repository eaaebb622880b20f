/*
 * Supplies BriteDatabase by resolving the Application and the SqlBrite instance and passing them
 * to DataModule.provideBriteDatabase, which wraps DbHelper's shared instance.
 */
package io.lorravan.di;

import android.app.Application;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideBriteDatabaseFactory implements Factory<BriteDatabase> {
  private final DataModule module;

  /**
   * Provides the Application, which the module passes to DbHelper.getInstance.
   */
  private final Provider<Application> cxtProvider;

  private final Provider<SqlBrite> sqlBriteProvider;

  public DataModule_ProvideBriteDatabaseFactory(DataModule module,
      Provider<Application> cxtProvider, Provider<SqlBrite> sqlBriteProvider) {
    this.module = module;
    this.cxtProvider = cxtProvider;
    this.sqlBriteProvider = sqlBriteProvider;
  }

  @Override
  public BriteDatabase get() {
    // Each call resolves both providers and asks the module again. The factory keeps no database
    // instance of its own.
    return provideBriteDatabase(module, cxtProvider.get(), sqlBriteProvider.get());
  }

  public static DataModule_ProvideBriteDatabaseFactory create(DataModule module,
      Provider<Application> cxtProvider, Provider<SqlBrite> sqlBriteProvider) {
    return new DataModule_ProvideBriteDatabaseFactory(module, cxtProvider, sqlBriteProvider);
  }

  public static BriteDatabase provideBriteDatabase(DataModule instance, Application app,
      SqlBrite brite) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideBriteDatabase(app, brite));
  }
}
