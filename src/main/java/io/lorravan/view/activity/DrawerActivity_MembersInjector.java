/*
 * Fills DrawerActivity's presenter field from a provider. injectMembers takes one presenter from
 * the provider on each call and hands it to injectPresenter. injectPresenter writes the
 * package-private field directly, so it must live in the activity's package.
 */
package io.lorravan.view.activity;

import dagger.MembersInjector;

import io.lorravan.presenter.MainPresenter;

import javax.inject.Provider;

public final class DrawerActivity_MembersInjector implements MembersInjector<DrawerActivity> {
  private final Provider<MainPresenter> presenterProvider;

  public DrawerActivity_MembersInjector(Provider<MainPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<DrawerActivity> create(Provider<MainPresenter> presenterProvider) {
    return new DrawerActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(DrawerActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(DrawerActivity instance, MainPresenter presenter) {
    instance.presenter = presenter;
  }
}
