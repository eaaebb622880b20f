/*
 * Stand-in for Firebase Installations (Google's hosted installation-id service): the id is made on
 * this machine and kept in the app's preferences until delete().
 */
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstallations {

    private static final String PREFS = "firebase_installations";
    private static final String ID = "installation_id";
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getId() {
        SharedPreferences prefs = getPrefs();
        String id = prefs.getString(ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(ID, id).apply();
        }
        // The task here is already complete, and the id is a random UUID rather than an
        // installation id assigned by Firebase.
        return Tasks.forResult(id);
    }

    public synchronized Task<Void> delete() {
        getPrefs().edit().remove(ID).apply();
        return Tasks.forResult(null);
    }

    private static SharedPreferences getPrefs() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
