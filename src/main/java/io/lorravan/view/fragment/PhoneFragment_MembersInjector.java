/*
 * Sets PhoneFragment's phonePresenter field. injectMembers takes one presenter from the provider
 * per call and hands it to the static injectPhonePresenter, which assigns the package-visible
 * field directly.
 */
package io.lorravan.view.fragment;

import dagger.MembersInjector;

import io.lorravan.presenter.PhonePresenter;

import javax.inject.Provider;

public final class PhoneFragment_MembersInjector implements MembersInjector<PhoneFragment> {
  /**
   * A new value is requested on each injectMembers call, so whether fragments share a presenter
   * depends on how the provider is scoped.
   */
  private final Provider<PhonePresenter> phonePresenterProvider;

  public PhoneFragment_MembersInjector(Provider<PhonePresenter> phonePresenterProvider) {
    this.phonePresenterProvider = phonePresenterProvider;
  }

  public static MembersInjector<PhoneFragment> create(
      Provider<PhonePresenter> phonePresenterProvider) {
    return new PhoneFragment_MembersInjector(phonePresenterProvider);
  }

  @Override
  public void injectMembers(PhoneFragment instance) {
    injectPhonePresenter(instance, phonePresenterProvider.get());
  }

  public static void injectPhonePresenter(PhoneFragment instance, PhonePresenter phonePresenter) {
    instance.phonePresenter = phonePresenter;
  }
}
