/*
 * Fills LogInFragment's injected field. injectMembers takes one LogInPresenter from the provider
 * on each call and passes it to injectPresenter. injectPresenter writes the package-private field
 * directly, so this class must sit in the fragment's package.
 */
package io.lorravan.view.fragment;

import dagger.MembersInjector;

import io.lorravan.presenter.LogInPresenter;

import javax.inject.Provider;

public final class LogInFragment_MembersInjector implements MembersInjector<LogInFragment> {
  private final Provider<LogInPresenter> presenterProvider;

  public LogInFragment_MembersInjector(Provider<LogInPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<LogInFragment> create(
      Provider<LogInPresenter> presenterProvider) {
    return new LogInFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(LogInFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(LogInFragment instance, LogInPresenter presenter) {
    instance.presenter = presenter;
  }
}
