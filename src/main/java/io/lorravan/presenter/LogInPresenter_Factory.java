/*
 * Dagger factory that builds a new LogInPresenter on each get or newInstance call, while create
 * returns one shared factory held lazily in a static holder.
 */
package io.lorravan.presenter;

import dagger.internal.Factory;

public final class LogInPresenter_Factory implements Factory<LogInPresenter> {
  @Override
  public LogInPresenter get() {
    return newInstance();
  }

  public static LogInPresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LogInPresenter newInstance() {
    return new LogInPresenter();
  }

  private static final class InstanceHolder {
    private static final LogInPresenter_Factory INSTANCE = new LogInPresenter_Factory();
  }
}
