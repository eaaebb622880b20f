/*
 * Supplies the API binding by fetching a Retrofit from its provider and passing it to
 * DataModule.provideAPI.
 */
package io.lorravan.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.lorravan.rest.API;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataModule_ProvideAPIFactory implements Factory<API> {
  private final DataModule module;

  private final Provider<Retrofit> retrofitProvider;

  public DataModule_ProvideAPIFactory(DataModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public API get() {
    // Keeps no instance itself. Each call resolves the Retrofit provider and asks the module
    // again.
    return provideAPI(module, retrofitProvider.get());
  }

  public static DataModule_ProvideAPIFactory create(DataModule module, Provider<Retrofit> retrofitProvider) {
    return new DataModule_ProvideAPIFactory(module, retrofitProvider);
  }

  /**
   * Usable without a factory instance. checkNotNullFromProvides throws NullPointerException if the
   * module method returns null.
   */
  public static API provideAPI(DataModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideAPI(retrofit));
  }
}
