/*
 * Dagger factory that builds a new MainPresenter on each get or newInstance call, while create
 * returns one shared factory held lazily in a static holder.
 */
package io.lorravan.presenter;

import dagger.internal.Factory;

public final class MainPresenter_Factory implements Factory<MainPresenter> {
  @Override
  public MainPresenter get() {
    return newInstance();
  }

  public static MainPresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MainPresenter newInstance() {
    return new MainPresenter();
  }

  private static final class InstanceHolder {
    private static final MainPresenter_Factory INSTANCE = new MainPresenter_Factory();
  }
}
