/*
 * Supplies the SqlBrite instance by calling DataModule.provideBrite, which needs no other
 * dependency.
 */
package io.lorravan.di;

import com.squareup.sqlbrite.SqlBrite;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataModule_ProvideBriteFactory implements Factory<SqlBrite> {
  private final DataModule module;

  public DataModule_ProvideBriteFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public SqlBrite get() {
    // Each call asks the module for a new builder result, and nothing is cached here.
    return provideBrite(module);
  }

  public static DataModule_ProvideBriteFactory create(DataModule module) {
    return new DataModule_ProvideBriteFactory(module);
  }

  /**
   * A null from the module becomes a NullPointerException.
   */
  public static SqlBrite provideBrite(DataModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideBrite());
  }
}
