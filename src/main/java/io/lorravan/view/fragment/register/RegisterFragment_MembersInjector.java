/*
 * Supplies RegisterFragment's injected presenter field, which Dagger fills from a Provider each
 * time injectMembers runs; the fragment triggers this from onCreate.
 */
package io.lorravan.view.fragment.register;

import dagger.MembersInjector;

import io.lorravan.presenter.RegisterPresenter;

import javax.inject.Provider;

public final class RegisterFragment_MembersInjector implements MembersInjector<RegisterFragment> {
  private final Provider<RegisterPresenter> registerPresenterProvider;

  public RegisterFragment_MembersInjector(Provider<RegisterPresenter> registerPresenterProvider) {
    this.registerPresenterProvider = registerPresenterProvider;
  }

  public static MembersInjector<RegisterFragment> create(
      Provider<RegisterPresenter> registerPresenterProvider) {
    return new RegisterFragment_MembersInjector(registerPresenterProvider);
  }

  @Override
  public void injectMembers(RegisterFragment instance) {
    // A presenter is requested from the provider on each call, so sharing across fragments depends
    // on the component's scope.
    injectRegisterPresenter(instance, registerPresenterProvider.get());
  }

  /**
   * Assigns the package-visible field directly.
   */
  public static void injectRegisterPresenter(
      RegisterFragment instance, RegisterPresenter registerPresenter) {
    instance.registerPresenter = registerPresenter;
  }
}
