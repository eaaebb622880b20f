/*
 * Dagger member injector that sets WebFragment's webPresenter field from a Provider; the inject
 * call in WebFragment.onCreate relies on it before the presenter is used.
 */
package io.lorravan.view.fragment;

import dagger.MembersInjector;

import io.lorravan.presenter.WebPresenter;

import javax.inject.Provider;

public final class WebFragment_MembersInjector implements MembersInjector<WebFragment> {
  private final Provider<WebPresenter> webPresenterProvider;

  public WebFragment_MembersInjector(Provider<WebPresenter> webPresenterProvider) {
    this.webPresenterProvider = webPresenterProvider;
  }

  public static MembersInjector<WebFragment> create(Provider<WebPresenter> webPresenterProvider) {
    return new WebFragment_MembersInjector(webPresenterProvider);
  }

  @Override
  public void injectMembers(WebFragment instance) {
    // Calls get() once per injection; whether that yields a shared instance depends on the
    // provider's scope.
    injectWebPresenter(instance, webPresenterProvider.get());
  }

  public static void injectWebPresenter(WebFragment instance, WebPresenter webPresenter) {
    instance.webPresenter = webPresenter;
  }
}
