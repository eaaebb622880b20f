/*
 * Static wrappers that start the Firebase app and send caught exceptions and breadcrumb messages
 * to the Crashlytics singleton, so that callers never touch the Firebase classes directly.
 */
package io.brivivan.utils;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseHelper {

    public static void initializeApp(Context context) {
        FirebaseApp.initializeApp(context);
    }

    public static void recordException(Throwable exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    public static void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }
}
