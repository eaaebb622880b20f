/*
 * Dagger factory that builds a new PassReminderPresenter on each get or newInstance call, while
 * create returns one shared factory instance held lazily in a static holder class.
 */
package io.lorravan.presenter;

import dagger.internal.Factory;

public final class PassReminderPresenter_Factory implements Factory<PassReminderPresenter> {
  @Override
  public PassReminderPresenter get() {
    return newInstance();
  }

  public static PassReminderPresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PassReminderPresenter newInstance() {
    return new PassReminderPresenter();
  }

  private static final class InstanceHolder {
    private static final PassReminderPresenter_Factory INSTANCE = new PassReminderPresenter_Factory();
  }
}
