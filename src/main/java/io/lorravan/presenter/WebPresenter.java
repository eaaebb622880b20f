/*
 * Backs the web account screen. It logs in again with the saved credentials, and it posts a call
 * to the server's call-log form and hands back the HTML page. It also marks a stored call
 * registered, builds the session cookie string for the web view and checks storage permission for
 * downloads. Network results arrive on the main thread and go to listeners without a null check,
 * so setAuthListener and setManualWebListener must be called before requestLogIn and postCall.
 * onPause disposes both requests.
 */
package io.lorravan.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.lorravan.BrivivanApp;
import io.lorravan.db.DbContract;
import io.lorravan.model.AccountManager;
import io.lorravan.model.entities.Call;
import io.lorravan.rest.CookieManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpCookie;

import javax.inject.Inject;

import okhttp3.ResponseBody;

public class WebPresenter extends BasePresenter {

    /**
     * The only cookie name createProperCookie looks for.
     */
    private static final String SESSION_COOKIE = "SESSID";
    private static final String HASH_ID = "hash_id";
    /**
     * Request code sent with the storage permission request.
     */
    private static final int STORAGE_REQUEST = 7;

    public final AccountManager accountManager = BrivivanApp.getDataComponent().provideAccountManager();
    private final CookieManager cookieManager = BrivivanApp.getDataComponent().provideCookieManager();

    /**
     * Kept so onPause can dispose an unfinished request; each new call replaces the handle.
     */
    private Disposable logInSub;
    private Disposable postCallSub;
    private WebInteractions.AuthListener authListener;
    private ManualWebListener manualWebListener;

    @Inject
    public WebPresenter() {
    }

    /**
     * The user's host from the URL switcher; null when logged out.
     */
    public String getUserUrl() {
        return BrivivanApp.getDataComponent().provideURLSwitcher().getBaseURL();
    }

    /**
     * Logs in again with the saved credentials, which renews the session cookie.
     */
    public void requestLogIn() {
        // Gets the installation's Firebase id first, then sends the log-in with it and the Android
        // version on the io scheduler; the envelope is handled on the main thread.
        logInSub = firebaseIdDistributor.getFirebaseId()
                .flatMap(firebaseId -> getAPI()
                        .logIn(accountManager.getUserEmail(), accountManager.getUserPass(), firebaseId, getAndroidVersion())
                        .subscribeOn(Schedulers.io())
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(envelope -> {
                    // A false status goes through checkErrCode, which also wipes account data for
                    // an expired session or an inactive account.
                    if (envelope.isSuccess()) {
                        authListener.onAuthSuccess();
                    } else {
                        authListener.onAuthFailure(getErrorManager().checkErrCode(envelope.getResult()));
                    }
                }, e -> authListener.onAuthFailure(getErrorManager().checkError(e.getMessage())));
    }

    /**
     * Posts the call to the call-log form; the page the server answers with goes to the listener.
     */
    public void postCall(Call call) {
        // map runs on the io thread that emits the response, so the body is read off the main
        // thread and only the page string crosses to the main thread.
        postCallSub = getAPI()
                .postCall(call.getHashId(), call.getNumber(), call.getName(), call.getDate(), call.getDuration(), call.getType())
                .map(ResponseBody::string)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(page -> manualWebListener.onPostUrlSuccess(page),
                        e -> manualWebListener.onPostUrlFailure(getErrorManager().checkError(e.getMessage())));
    }

    /**
     * The save URL names the call by its hash_id query parameter.
     */
    public void saveInDbCallRegistered(String url) {
        // Example: a URL ending in ?hash_id=abc marks the row whose hash is abc; a URL without the
        // parameter changes nothing.
        String hashId = Uri.parse(url).getQueryParameter(HASH_ID);
        if (hashId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(DbContract.PhoneCall.Cols.CALL_REGISTERED, 1);
        // Matches by hash, so no row changes when no stored call has that hash.
        getDb().update(DbContract.PhoneCall.TABLE_NAME, values, DbContract.PhoneCall.Cols.HASH_ID + "=?", hashId);
    }

    /**
     * The session cookie the server set, scoped to the user's host, or null when there is none.
     */
    public String createProperCookie(Context context) {
        // Each kept value is a raw Set-Cookie header; only its first parsed cookie is examined.
        for (String raw : cookieManager.getCookies()) {
            HttpCookie cookie = HttpCookie.parse(raw).get(0);
            if (SESSION_COOKIE.equals(cookie.getName())) {
                // Example: SESSID with value v and host h gives "SESSID=v; domain=h".
                return cookie.getName() + "=" + cookie.getValue() + "; domain=" + getUserUrl();
            }
        }
        return null;
    }

    /**
     * Storage access is needed for downloads only before Android 10; if missing it is requested.
     */
    public boolean checkExternalPermission(Context context) {
        // From Android 10 (Q) the permission is not checked and true is returned at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Only an Activity can start the request; with any other context the method just returns
        // false.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST);
        }
        // False both when a request was just started and when none could be; the outcome arrives
        // later through onRequestPermissionResult.
        return false;
    }

    public boolean onRequestPermissionResult(Activity activity, int[] grantResults) {
        // Checks only the first result, matching the single permission requested; an empty array,
        // as from a cancelled request, counts as refused.
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isWebViewUpdated() {
        return accountManager.isWebViewUpdated();
    }

    public void setWebViewUpdated() {
        accountManager.setWebViewVersionUpdated();
    }

    public void setAuthListener(WebInteractions.AuthListener authListener) {
        this.authListener = authListener;
    }

    public void setManualWebListener(ManualWebListener manualWebListener) {
        this.manualWebListener = manualWebListener;
    }

    /**
     * Disposing keeps the results of either request from reaching the listeners once the screen is
     * paused.
     */
    public void onPause() {
        disposeOf(logInSub);
        disposeOf(postCallSub);
    }

    /**
     * Receives postCall's outcome: the server's HTML page, or a message for the user.
     */
    public interface ManualWebListener {
        void onPostUrlSuccess(String response);

        void onPostUrlFailure(String message);
    }
}
