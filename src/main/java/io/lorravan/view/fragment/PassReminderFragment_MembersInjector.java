/*
 * Fills a PassReminderFragment's presenter field from a Provider. create wraps the provider, and
 * each injectMembers call takes one presenter from it and passes it to the static injectPresenter,
 * which writes the package-visible field directly.
 */
package io.lorravan.view.fragment;

import dagger.MembersInjector;

import io.lorravan.presenter.PassReminderPresenter;

import javax.inject.Provider;

public final class PassReminderFragment_MembersInjector implements MembersInjector<PassReminderFragment> {
  /**
   * This is queried once per injectMembers call, so how the provider is scoped decides whether
   * fragments share a presenter.
   */
  private final Provider<PassReminderPresenter> presenterProvider;

  public PassReminderFragment_MembersInjector(Provider<PassReminderPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PassReminderFragment> create(
      Provider<PassReminderPresenter> presenterProvider) {
    return new PassReminderFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PassReminderFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(PassReminderFragment instance,
      PassReminderPresenter presenter) {
    instance.presenter = presenter;
  }
}
