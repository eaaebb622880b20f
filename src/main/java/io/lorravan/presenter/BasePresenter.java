/*
 * Base for the presenters, which get the database, API, shared preferences, error manager and
 * Firebase id distributor from the app's data component when constructed. It offers shared helpers
 * for disposing subscriptions and building a version string. It also keeps a login counter in
 * shared preferences under LOGIN_COUNT. globalLogOut runs a new LogOutPresenter and, on success,
 * restarts at the login screen.
 */
package io.lorravan.presenter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.squareup.sqlbrite.BriteDatabase;

import io.lorravan.BrivivanApp;
import io.lorravan.R;
import io.lorravan.notifications.FirebaseIdDistributor;
import io.lorravan.rest.API;
import io.lorravan.rest.ErrorManager;
import io.lorravan.utils.Utils;
import io.lorravan.view.activity.LogInActivity;
import io.reactivex.disposables.Disposable;

public abstract class BasePresenter {

    public static final String LOGIN_COUNT = "login_count";
    /**
     * PhonePresenter compares the login count against this value and calls globalLogOut once the
     * count exceeds 3.
     */
    public static final int MAX_LOGIN = 3;

    protected BriteDatabase db = BrivivanApp.getDataComponent().provideDB();
    protected API api = BrivivanApp.getDataComponent().provideAPI();
    protected SharedPreferences prefs = BrivivanApp.getDataComponent().provideSharedPrefs();
    protected ErrorManager errorManager = BrivivanApp.getDataComponent().provideErrorManager();
    protected FirebaseIdDistributor firebaseIdDistributor = BrivivanApp.getDataComponent().provideFirebaseIdDistributor();

    protected API getAPI() {
        return api;
    }

    protected BriteDatabase getDb() {
        return db;
    }

    protected SharedPreferences getPrefs() {
        return prefs;
    }

    protected ErrorManager getErrorManager() {
        return errorManager;
    }

    protected String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        // For example SDK 30 with release 11 gives "Android SDK: 30 (11)".
        return "Android SDK: " + sdkVersion + " (" + release + ")";
    }

    protected void disposeOf(Disposable disposable) {
        // Null or already disposed subscriptions are skipped, so onPause may call this before any
        // request has started.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void incrementLoginCount() {
        SharedPreferences.Editor editor = prefs.edit();
        // Read-modify-write on the stored count, starting from 0 when the key is absent.
        editor.putInt(LOGIN_COUNT, getLoginCount() + 1);
        editor.apply();
    }

    public int getLoginCount() {
        return prefs.getInt(LOGIN_COUNT, 0);
    }

    public void globalLogOut(Activity activity) {
        LogOutPresenter logOutPresenter = LogOutPresenter_Factory.newInstance();
        logOutPresenter.setLogOutListener(new LogOutPresenter.LogOutListener() {
            @Override
            public void onLogOutSuccess() {

                // With a null activity, as PhonePresenter passes, the logout still runs but no
                // screen or toast is shown.
                if (activity == null) {
                    return;
                }

                // NEW_TASK with CLEAR_TASK drops the existing back stack, so the login screen
                // becomes the only task content.
                activity.startActivity(new Intent(activity, LogInActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                Utils.createToast(activity, null, activity.getString(R.string.safely_logged_out_toast))
                        .show();
            }

            // Logout failures are not reported anywhere from this path.
            @Override
            public void onLogOutFailure(String errMsg) {
            }
        });
        logOutPresenter.logoutUser();
    }
}
