/*
 * Injects presenters into an activity and several fragments: each inject overload hands the target
 * to a private helper, which creates a new presenter and sets it through that class's members
 * injector. Unlike the data component, nothing is cached, so every injection gets a fresh
 * presenter, even when the same object is injected twice. The component keeps no module or other
 * state, so it can be built without arguments.
 */
package io.lorravan.di;

import dagger.internal.Preconditions;

import io.lorravan.presenter.LogInPresenter;
import io.lorravan.presenter.LogOutPresenter;
import io.lorravan.presenter.MainPresenter;
import io.lorravan.presenter.PassReminderPresenter;
import io.lorravan.presenter.PhonePresenter;
import io.lorravan.presenter.RegisterPresenter;
import io.lorravan.presenter.WebPresenter;
import io.lorravan.view.activity.DrawerActivity_MembersInjector;
import io.lorravan.view.activity.MainActivity;
import io.lorravan.view.fragment.LogInFragment;
import io.lorravan.view.fragment.LogInFragment_MembersInjector;
import io.lorravan.view.fragment.PassReminderFragment;
import io.lorravan.view.fragment.PassReminderFragment_MembersInjector;
import io.lorravan.view.fragment.PhoneFragment;
import io.lorravan.view.fragment.PhoneFragment_MembersInjector;
import io.lorravan.view.fragment.WebFragment;
import io.lorravan.view.fragment.WebFragment_MembersInjector;
import io.lorravan.view.fragment.dialog.LogoutDialogFragment;
import io.lorravan.view.fragment.dialog.LogoutDialogFragment_MembersInjector;
import io.lorravan.view.fragment.register.RegisterFragment;
import io.lorravan.view.fragment.register.RegisterFragment_MembersInjector;

public final class DaggerPresentersComponent {
    private DaggerPresentersComponent() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Shortcut for builder().build(), possible because the builder needs no input.
     */
    public static PresentersComponent create() {
        return new Builder().build();
    }

    public static final class Builder {
        private Builder() {
        }

        @Deprecated
        public Builder appModule(AppModule appModule) {
            Preconditions.checkNotNull(appModule);
            return this;
        }

        public PresentersComponent build() {
            return new PresentersComponentImpl();
        }
    }

    private static final class PresentersComponentImpl implements PresentersComponent {
        private final PresentersComponentImpl presentersComponentImpl = this;

        @Override
        public void inject(MainActivity activity) {
            injectMainActivity(activity);
        }

        @Override
        public void inject(LogInFragment fragment) {
            injectLogInFragment(fragment);
        }

        @Override
        public void inject(PassReminderFragment fragment) {
            injectPassReminderFragment(fragment);
        }

        @Override
        public void inject(LogoutDialogFragment fragment) {
            injectLogoutDialogFragment(fragment);
        }

        @Override
        public void inject(WebFragment fragment) {
            injectWebFragment(fragment);
        }

        @Override
        public void inject(PhoneFragment fragment) {
            injectPhoneFragment(fragment);
        }

        @Override
        public void inject(RegisterFragment fragment) {
            injectRegisterFragment(fragment);
        }

        private MainActivity injectMainActivity(MainActivity instance) {
            // The presenter is set through the DrawerActivity members injector, which accepts the
            // MainActivity instance.
            DrawerActivity_MembersInjector.injectPresenter(instance, new MainPresenter());
            return instance;
        }

        private LogInFragment injectLogInFragment(LogInFragment instance) {
            LogInFragment_MembersInjector.injectPresenter(instance, new LogInPresenter());
            return instance;
        }

        private PassReminderFragment injectPassReminderFragment(PassReminderFragment instance) {
            PassReminderFragment_MembersInjector.injectPresenter(instance, new PassReminderPresenter());
            return instance;
        }

        private LogoutDialogFragment injectLogoutDialogFragment(LogoutDialogFragment instance) {
            LogoutDialogFragment_MembersInjector.injectPresenter(instance, new LogOutPresenter());
            return instance;
        }

        private WebFragment injectWebFragment(WebFragment instance) {
            // WebFragment, PhoneFragment and RegisterFragment each use a differently named inject
            // method for their presenter; the other targets use injectPresenter.
            WebFragment_MembersInjector.injectWebPresenter(instance, new WebPresenter());
            return instance;
        }

        private PhoneFragment injectPhoneFragment(PhoneFragment instance) {
            PhoneFragment_MembersInjector.injectPhonePresenter(instance, new PhonePresenter());
            return instance;
        }

        private RegisterFragment injectRegisterFragment(RegisterFragment instance) {
            RegisterFragment_MembersInjector.injectRegisterPresenter(instance, new RegisterPresenter());
            return instance;
        }
    }
}
