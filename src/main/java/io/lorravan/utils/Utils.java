/*
 * Two small helpers: a connectivity check, and a toast builder that cancels the previous toast.
 */
package io.lorravan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Utils {

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        // isConnected is true only when the network can carry data, not while it is still
        // connecting.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Cancels the previous toast, so a new message replaces it instead of queueing behind it.
     */
    public static Toast createToast(Context context, Toast previous, String text) {
        if (previous != null) {
            previous.cancel();
        }
        // Returned unshown; the caller must call show and keep the toast to pass as previous next
        // time.
        return Toast.makeText(context, text, Toast.LENGTH_LONG);
    }
}
