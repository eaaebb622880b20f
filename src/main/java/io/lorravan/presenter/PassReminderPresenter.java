/*
 * Requests a password reminder. It sets the base URL from the subdomain and domain and calls the
 * remind-password API. It then resets the base URL to null whatever the outcome and tells the
 * listener. Stream errors are also recorded through FirebaseHelper before being mapped to a
 * message.
 */
package io.lorravan.presenter;

import io.brivivan.utils.FirebaseHelper;
import io.lorravan.BrivivanApp;
import io.lorravan.model.entities.request.LogInData;
import io.lorravan.rest.BaseURLSwitcher;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

public class PassReminderPresenter extends BasePresenter {

    private final BaseURLSwitcher baseURLSwitcher = BrivivanApp.getDataComponent().provideURLSwitcher();

    @Inject
    public PassReminderPresenter() {
    }

    private Disposable passRemSub;
    private PassReminderListener listener;

    public void requestPassReminder(LogInData logInData) {

        saveDomainData(logInData.getSubDomain(), logInData.getDomain());

        passRemSub = api.remindPassword(logInData.getEmail())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(envelope -> {
                    // The URL is cleared on success too, so checkIfUserLoggedIn stays false after
                    // only a reminder.
                    cleanDomainData();
                    if (envelope != null) {
                        if (envelope.isSuccess()) {
                            listener.onPassReminderSuccess();
                        } else {
                            listener.onPassReminderFailure(getErrorManager().checkErrCode(envelope.getResult()));
                        }
                    }
                }, e -> {
                    cleanDomainData();
                    FirebaseHelper.recordException(e);
                    listener.onPassReminderFailure(getErrorManager().checkError(e.getMessage()));
                });
    }

    private void saveDomainData(String subDomain, String domain) {
        // Same plain concatenation as in LogInPresenter, with no separator added.
        baseURLSwitcher.setBaseURL(subDomain + domain);
    }

    private void cleanDomainData() {
        baseURLSwitcher.setBaseURL(null);
    }

    public interface PassReminderListener {
        void onPassReminderSuccess();

        void onPassReminderFailure(String errMsg);
    }

    public void setPassReminderListener(PassReminderListener listener) {
        this.listener = listener;
    }

    public void onPause() {
        // Disposing drops both callbacks, so if paused mid-request cleanDomainData does not run
        // and the URL stays set.
        disposeOf(passRemSub);
    }

}
