/*
 * Gives the sign-up screen a RegisterWebInterface wired to the shared context, URL switcher and
 * account manager from the app's data component, plus the screen's own listener.
 */
package io.lorravan.presenter;

import android.content.Context;

import io.lorravan.BrivivanApp;
import io.lorravan.model.AccountManager;
import io.lorravan.rest.BaseURLSwitcher;
import io.lorravan.view.fragment.register.RegisterListener;
import io.lorravan.view.fragment.register.RegisterWebInterface;

import javax.inject.Inject;

public class RegisterPresenter extends BasePresenter {

    /**
     * Read from the data component when the presenter is built, so that component must exist
     * before this class is injected.
     */
    private final Context context = BrivivanApp.getDataComponent().provideContext();
    private final BaseURLSwitcher baseUrlSwitcher = BrivivanApp.getDataComponent().provideURLSwitcher();
    private final AccountManager accountManager = BrivivanApp.getDataComponent().provideAccountManager();

    @Inject
    public RegisterPresenter() {
    }

    public RegisterWebInterface setupWebInterface(RegisterListener registerListener) {
        return new RegisterWebInterface(context, accountManager, baseUrlSwitcher, registerListener);
    }
}
