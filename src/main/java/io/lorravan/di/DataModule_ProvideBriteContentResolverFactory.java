/*
 * Supplies BriteContentResolver by resolving the Application and the SqlBrite instance, then
 * calling DataModule.provideBriteContentResolver, which wraps the app's content resolver on the IO
 * scheduler.
 */
package io.lorravan.di;

import android.app.Application;

import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideBriteContentResolverFactory implements Factory<BriteContentResolver> {
  private final DataModule module;

  /**
   * Despite its name, this provider yields the Application, which the module uses to obtain its
   * ContentResolver.
   */
  private final Provider<Application> cxtProvider;

  private final Provider<SqlBrite> sqlBriteProvider;

  public DataModule_ProvideBriteContentResolverFactory(DataModule module,
      Provider<Application> cxtProvider, Provider<SqlBrite> sqlBriteProvider) {
    this.module = module;
    this.cxtProvider = cxtProvider;
    this.sqlBriteProvider = sqlBriteProvider;
  }

  @Override
  public BriteContentResolver get() {
    // Resolves the Application first, then SqlBrite, on every call, and nothing is cached here.
    return provideBriteContentResolver(module, cxtProvider.get(), sqlBriteProvider.get());
  }

  public static DataModule_ProvideBriteContentResolverFactory create(DataModule module,
      Provider<Application> cxtProvider, Provider<SqlBrite> sqlBriteProvider) {
    return new DataModule_ProvideBriteContentResolverFactory(module, cxtProvider, sqlBriteProvider);
  }

  public static BriteContentResolver provideBriteContentResolver(DataModule instance,
      Application app, SqlBrite brite) {
    // Usable without a factory instance. A null from the module becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideBriteContentResolver(app, brite));
  }
}
