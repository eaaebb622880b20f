/*
 * Signs a user in. It sets the base URL from the subdomain and domain, fetches the Firebase
 * installation id, and calls the login API with the email, password, that id and the Android
 * version. On a successful envelope it stores the user info, locale, spaces visibility, CSRF token
 * and credentials, then notifies the listener. On an unsuccessful envelope or a stream error the
 * base URL is reset to null and the listener gets a mapped error message. setAPIListener must be
 * called before requestLogIn, and onPause disposes the pending request.
 */
package io.lorravan.presenter;

import android.content.Context;

import io.lorravan.BrivivanApp;
import io.lorravan.model.AccountManager;
import io.lorravan.model.entities.request.LogInData;
import io.lorravan.rest.BaseURLSwitcher;
import io.lorravan.utils.LocaleHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

public class LogInPresenter extends BasePresenter {

    private final Context context = BrivivanApp.getDataComponent().provideContext();
    private final BaseURLSwitcher baseUrlSwitcher = BrivivanApp.getDataComponent().provideURLSwitcher();
    private final AccountManager accountManager = BrivivanApp.getDataComponent().provideAccountManager();

    @Inject
    public LogInPresenter() {
    }

    /**
     * Holds the latest login subscription; each request overwrites it.
     */
    private Disposable logInSub;
    private LogInListener logInListener;

    public void requestLogIn(LogInData loginData) {

        // Set sub-domain
        saveDomainData(loginData.getSubDomain(), loginData.getDomain());

        // The Firebase id is fetched first because logIn needs it; a failed id lookup yields an
        // empty string, so the login request is still made.
        logInSub = firebaseIdDistributor.getFirebaseId()
                .flatMap(firebaseId -> getAPI()
                        .logIn(loginData.getEmail(), loginData.getPassword(), firebaseId, getAndroidVersion())
                        .subscribeOn(Schedulers.io())
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(envelope -> {
                    // A null envelope ends the request with no listener callback.
                    if (envelope != null) {
                        if (envelope.isSuccess()) {
                            if (envelope.getData() != null) {
                                // Save user data
                                accountManager.saveUserInfo(envelope.getData().getName(), envelope.getData().getAvatarUrl());
                                // Update app language
                                LocaleHelper.setLocaleFromRemoteData(context, envelope.getData().getLocale());
                                if (envelope.getData().getAppSettings() != null) {
                                    // Show multi-spaces on Log-In
                                    accountManager.saveUserSpacesVisibility(envelope.getData().getAppSettings().hasSpaces());
                                }
                                if (envelope.getData().getCsrf() != null) {
                                    accountManager.saveCsrf(envelope.getData().getCsrf());
                                }
                            }
                            // Credentials are saved on every successful envelope, even one with
                            // null data; PhonePresenter later reuses them to log in again before
                            // syncing.
                            accountManager.saveUserCredentials(loginData.getEmail(), loginData.getPassword());
                            logInListener.onLogInSuccess();
                        } else {
                            // Clearing the base URL keeps MainPresenter.checkIfUserLoggedIn false
                            // after a failed attempt.
                            cleanDomainData();
                            logInListener.onLogInFailure(getErrorManager().checkErrCode(envelope.getResult()));
                        }
                    }
                }, e -> {
                    cleanDomainData();
                    logInListener.onLogInFailure(getErrorManager().checkError(e.getMessage()));
                });
    }

    private void saveDomainData(String subDomain, String domain) {
        // Parts are joined as is, so "team." and "example.com" give "team.example.com"; any
        // separator must already be in the parts.
        baseUrlSwitcher.setBaseURL(subDomain + domain);
    }

    private void cleanDomainData() {
        baseUrlSwitcher.setBaseURL(null);
    }

    public interface LogInListener {
        void onLogInSuccess();

        void onLogInFailure(String errMsg);
    }

    public void onPause() {
        disposeOf(logInSub);
    }

    public void setAPIListener(LogInListener logInAPIListener) {
        this.logInListener = logInAPIListener;
    }

}
