/*
 * Declares the singleton-scoped injector built from AppModule that fills the @Inject members of
 * the listed fragments, dialog fragment and main activity. Dagger chooses an inject overload by
 * the argument's static type, so each screen must call its own overload before using injected
 * fields.
 */
package io.lorravan.di;

import dagger.Component;

import io.lorravan.view.activity.MainActivity;
import io.lorravan.view.fragment.LogInFragment;
import io.lorravan.view.fragment.PassReminderFragment;
import io.lorravan.view.fragment.PhoneFragment;
import io.lorravan.view.fragment.WebFragment;
import io.lorravan.view.fragment.dialog.LogoutDialogFragment;
import io.lorravan.view.fragment.register.RegisterFragment;

import javax.inject.Singleton;

@Singleton
@Component(modules = AppModule.class)
public interface PresentersComponent {

    /**
     * Passing a subclass typed as one of these classes injects only the members visible to that
     * declared type.
     */
    void inject(LogInFragment fragment);

    void inject(RegisterFragment fragment);

    void inject(PhoneFragment fragment);

    void inject(WebFragment webFragment);

    void inject(PassReminderFragment passReminderFragment);

    void inject(LogoutDialogFragment logoutDialogFragment);

    void inject(MainActivity mainActivity);
}
