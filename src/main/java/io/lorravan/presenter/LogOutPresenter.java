/*
 * Logs the user out. It fetches the Firebase id and calls the logout API with it, then clears
 * local state on success or when the host cannot be resolved. Clearing first deletes the Firebase
 * installation, then cancels all WorkManager work, deletes every phone_call row and wipes shared
 * preferences before reporting success. setLogOutListener must be called before logoutUser.
 */
package io.lorravan.presenter;

import androidx.work.WorkManager;

import io.lorravan.BrivivanApp;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.UnknownHostException;

import javax.inject.Inject;

public class LogOutPresenter extends BasePresenter {

    @Inject
    public LogOutPresenter() {
    }

    private Disposable logOutDisposable;
    private Disposable clearDisposable;
    private LogOutListener logOutListener;

    public void logoutUser() {
        logOutDisposable = firebaseIdDistributor.getFirebaseId()
                .flatMap(firebaseId -> getAPI()
                        .logOut(firebaseId)
                        .subscribeOn(Schedulers.io())
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(envelope -> {
                    if (envelope != null) {
                        if (envelope.isSuccess()) {
                            clearUserData();
                        } else {
                            // A null envelope ends the request with no listener callback.
                            logOutListener.onLogOutFailure(getErrorManager().checkErrCode(envelope.getResult()));
                        }
                    }
                }, e -> {
                    // An unresolved host still clears local data, so the device ends up logged out
                    // even when the server cannot be reached.
                    if (e instanceof UnknownHostException) {
                        clearUserData();
                        return;
                    }
                    logOutListener.onLogOutFailure(getErrorManager().checkError(e.getMessage()));
                });
    }

    private void clearUserData() {
        clearDisposable = firebaseIdDistributor.resetFirebaseId()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    WorkManager.getInstance(BrivivanApp.getContext()).cancelAllWork();
                    // A null where clause deletes every row of the table.
                    db.delete("phone_call", null);
                    getPrefs().edit().clear().apply();
                    logOutListener.onLogOutSuccess();
                }, e -> logOutListener.onLogOutFailure(getErrorManager().checkError(e.getMessage())));
    }

    public void onPause() {
        disposeOf(logOutDisposable);
        // Both the API request and the clearing step are disposed, since either may still be
        // running.
        disposeOf(clearDisposable);
    }

    public void setLogOutListener(LogOutListener logOutListener) {
        this.logOutListener = logOutListener;
    }

    public interface LogOutListener {
        void onLogOutSuccess();

        void onLogOutFailure(String errMsg);
    }
}
