/*
 * Supplies LogoutDialogFragment's injected presenter field, which Dagger fills from a Provider
 * each time injectMembers runs.
 */
package io.lorravan.view.fragment.dialog;

import dagger.MembersInjector;

import io.lorravan.presenter.LogOutPresenter;

import javax.inject.Provider;

public final class LogoutDialogFragment_MembersInjector implements MembersInjector<LogoutDialogFragment> {
  private final Provider<LogOutPresenter> presenterProvider;

  public LogoutDialogFragment_MembersInjector(Provider<LogOutPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<LogoutDialogFragment> create(
      Provider<LogOutPresenter> presenterProvider) {
    return new LogoutDialogFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(LogoutDialogFragment instance) {
    // Asks the provider for a presenter on every call, so the scope bound in the component decides
    // whether instances are shared.
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Writes the package-visible field directly, which is why the field cannot be private.
   */
  public static void injectPresenter(LogoutDialogFragment instance, LogOutPresenter presenter) {
    instance.presenter = presenter;
  }
}
