/*
 * Backs the main screen. It reports login state from the stored base URL and schedules periodic
 * call sync. It keeps a pending Call taken from an Intent so it can be handed back later, and it
 * forwards permission checks and user info lookups to their managers.
 */
package io.lorravan.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import io.lorravan.BrivivanApp;
import io.lorravan.callregister.SyncPhoneCallsWorker;
import io.lorravan.model.AccountManager;
import io.lorravan.model.PendingActionManager;
import io.lorravan.model.entities.Call;
import io.lorravan.model.entities.User;
import io.lorravan.utils.PermissionManager;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class MainPresenter extends BasePresenter {

    private final PermissionManager permissionManager = new PermissionManager(prefs);
    private final PendingActionManager pendingActionManager = BrivivanApp.getDataComponent().providePendingActionManager();
    private final AccountManager accountManager = BrivivanApp.getDataComponent().provideAccountManager();

    @Inject
    public MainPresenter() {
    }

    public String getUserUrl() {
        return BrivivanApp.getDataComponent().provideURLSwitcher().getBaseURL();
    }

    public boolean checkIfUserLoggedIn() {
        // Failed login and every password reminder set this URL back to null, so a non-null value
        // is read as a signed-in user.
        return getUserUrl() != null;
    }

    public void pushPhoneCalls(Context context) {
        if (accountManager.isCallsSyncEnabled()) {
            // Sync is scheduled only when enabled, and repeats every 16 minutes, just above the
            // 15-minute minimum WorkManager allows for periodic work.
            final PeriodicWorkRequest syncPhoneCalls = new PeriodicWorkRequest.Builder(SyncPhoneCallsWorker.class, 16, TimeUnit.MINUTES)
                    .addTag(SyncPhoneCallsWorker.SYNC_PHONE_CALL_TAG)
                    .build();
            // REPLACE under one unique name keeps a single scheduled job, so repeated calls swap
            // in the new request instead of stacking duplicates.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(SyncPhoneCallsWorker.SYNC_PHONE_CALL_TAG, ExistingPeriodicWorkPolicy.REPLACE, syncPhoneCalls);
        }
    }

    public void cachePendingIntent(Intent intent) {
        // Only an Intent carrying a Call under the "Call" extra is cached; any other Intent leaves
        // the pending data unchanged.
        if (intent.getSerializableExtra("Call") != null) {
            pendingActionManager.savePendingCall((Call) intent.getSerializableExtra("Call"));
        }
    }

    public Intent getPendingIntent() {
        // Returns null when nothing is pending; otherwise a new Intent with the Call under the
        // same "Call" key that cachePendingIntent reads.
        Intent intent = null;
        if (pendingActionManager.getPendingCall() != null) {
            intent = new Intent();
            intent.putExtra("Call", pendingActionManager.getPendingCall());
        }
        return intent;
    }

    public void clearPendingIntent() {
        pendingActionManager.clearPendingData();
    }

    public void onRequestPermissionResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        permissionManager.onRequestPermissionResult(context, requestCode, permissions, grantResults);
    }

    public void checkPermissions(Activity context) {
        permissionManager.checkPermissions(context);
    }

    public User getUserInfo() {
        return accountManager.getUserInfo();
    }
}
