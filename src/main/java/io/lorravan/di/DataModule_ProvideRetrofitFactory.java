/*
 * Supplies Retrofit by resolving the BaseURLSwitcher and the CookieManager and passing them to
 * DataModule.provideRetrofit. Both dependencies read the "account_data" preferences, so that file
 * is opened before the HTTP stack is assembled.
 */
package io.lorravan.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.lorravan.rest.BaseURLSwitcher;
import io.lorravan.rest.CookieManager;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final DataModule module;

  /**
   * The switcher serves twice: its host is formatted into the base URL when Retrofit is built, and
   * it becomes one of the client's interceptors.
   */
  private final Provider<BaseURLSwitcher> baseUrlSwitcherProvider;

  /**
   * The cookie manager is shared by the header interceptor and the cookie interceptor inside the
   * client.
   */
  private final Provider<CookieManager> cookieManagerProvider;

  public DataModule_ProvideRetrofitFactory(DataModule module,
      Provider<BaseURLSwitcher> baseUrlSwitcherProvider, Provider<CookieManager> cookieManagerProvider) {
    this.module = module;
    this.baseUrlSwitcherProvider = baseUrlSwitcherProvider;
    this.cookieManagerProvider = cookieManagerProvider;
  }

  @Override
  public Retrofit get() {
    // The switcher is resolved before the cookie manager on every call. The factory does not keep
    // the Retrofit it returns.
    return provideRetrofit(module, baseUrlSwitcherProvider.get(), cookieManagerProvider.get());
  }

  public static DataModule_ProvideRetrofitFactory create(DataModule module,
      Provider<BaseURLSwitcher> baseUrlSwitcherProvider, Provider<CookieManager> cookieManagerProvider) {
    return new DataModule_ProvideRetrofitFactory(module, baseUrlSwitcherProvider, cookieManagerProvider);
  }

  /**
   * checkNotNullFromProvides throws NullPointerException if the module method returns null.
   */
  public static Retrofit provideRetrofit(DataModule instance, BaseURLSwitcher baseUrlSwitcher,
      CookieManager cookieManager) {
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofit(baseUrlSwitcher, cookieManager));
  }
}
