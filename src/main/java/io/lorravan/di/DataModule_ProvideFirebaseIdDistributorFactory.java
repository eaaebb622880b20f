/*
 * Supplies FirebaseIdDistributor by calling DataModule.provideFirebaseIdDistributor, which needs
 * no other dependency.
 */
package io.lorravan.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.lorravan.notifications.FirebaseIdDistributor;

public final class DataModule_ProvideFirebaseIdDistributorFactory implements Factory<FirebaseIdDistributor> {
  private final DataModule module;

  public DataModule_ProvideFirebaseIdDistributorFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public FirebaseIdDistributor get() {
    // Keeps no instance. Every call asks the module again, and the module constructs a new
    // distributor.
    return provideFirebaseIdDistributor(module);
  }

  public static DataModule_ProvideFirebaseIdDistributorFactory create(DataModule module) {
    return new DataModule_ProvideFirebaseIdDistributorFactory(module);
  }

  /**
   * A null result from the module becomes a NullPointerException.
   */
  public static FirebaseIdDistributor provideFirebaseIdDistributor(DataModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideFirebaseIdDistributor());
  }
}
