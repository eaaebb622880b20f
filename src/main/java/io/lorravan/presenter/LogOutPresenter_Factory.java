/*
 * Dagger factory that builds a new LogOutPresenter on each get or newInstance call, while create
 * returns a single shared factory instance held lazily in a static holder.
 */
package io.lorravan.presenter;

import dagger.internal.Factory;

public final class LogOutPresenter_Factory implements Factory<LogOutPresenter> {
  @Override
  public LogOutPresenter get() {
    return newInstance();
  }

  public static LogOutPresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LogOutPresenter newInstance() {
    return new LogOutPresenter();
  }

  private static final class InstanceHolder {
    private static final LogOutPresenter_Factory INSTANCE = new LogOutPresenter_Factory();
  }
}
