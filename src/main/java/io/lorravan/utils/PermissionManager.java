/*
 * Requests the runtime permissions the call features need, skips any the user refused before, and
 * remembers refusals in the given prefs. checkPermissions reports whether the call permissions are
 * already granted and may start a request. The activity's result callback should pass its arrays
 * to onRequestPermissionResult, which records refusals and reports whether all were granted.
 */
package io.lorravan.utils;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions the call features need: call log, phone state, contacts and, from
 * Android 13, notifications.
 */
public class PermissionManager {

    public static final int PERMISSIONS_REQUEST_CODE = 1;
    /**
     * Prefix of the per-permission refusal flag, as in
     * permission_refused_android.permission.READ_CONTACTS; once the flag is true, checkPermissions
     * never asks for that permission again.
     */
    private static final String REFUSED = "permission_refused_";

    private final SharedPreferences prefs;

    public PermissionManager(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Asks for whatever is missing and not refused before; returns true when the call permissions
     * (all but notifications) are granted.
     */
    public boolean checkPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        boolean callsGranted = true;
        for (String permission : getPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Any missing permission but POST_NOTIFICATIONS makes the result false: missing
                // notifications alone leaves true, while missing READ_CONTACTS gives false.
                callsGranted &= permission.equals(Manifest.permission.POST_NOTIFICATIONS);
                // A refused permission still counts against callsGranted but is not requested
                // again.
                if (!prefs.getBoolean(REFUSED + permission, false)) {
                    missing.add(permission);
                }
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        }
        return callsGranted;
    }

    /**
     * Remembers the permissions the user refused; true when the request's results grant every
     * permission asked for.
     */
    public boolean onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was interrupted; nothing is recorded.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        // Bounded by both arrays, so mismatched lengths never index past either one.
        for (int i = 0; permissions != null && i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                prefs.edit().putBoolean(REFUSED + permissions[i], true).apply();
            }
        }
        // Checks every result, including any beyond the length of permissions.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static List<String> getPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_CALL_LOG);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.READ_CONTACTS);
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        return permissions;
    }
}
