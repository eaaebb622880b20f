/*
 * Wraps Firebase Installations calls as RxJava types: getFirebaseId emits the installation id, and
 * resetFirebaseId deletes the installation.
 */
package io.lorravan.notifications;

import android.util.Log;

import com.google.firebase.installations.FirebaseInstallations;

import io.reactivex.Completable;
import io.reactivex.Single;

public class FirebaseIdDistributor {

    public Single<String> getFirebaseId() {
        return Single.create(singleEmitter -> {
            FirebaseInstallations.getInstance().getId()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w("CallTracker_FirebaseID", "getInstanceId failed", task.getException());
                            // A failed lookup still succeeds, emitting an empty string, so callers
                            // chained on the id go on to their API call instead of erroring.
                            singleEmitter.onSuccess("");
                            return;
                        }
                        String id = task.getResult();
                        singleEmitter.onSuccess(id);
                    });
        });
    }

    public Completable resetFirebaseId() {
        try {
            // Completes once the delete task finishes, whether it succeeded or failed.
            return Completable.create(emitter -> FirebaseInstallations.getInstance().delete()
                    .addOnCompleteListener(task -> emitter.onComplete()));
        } catch (Exception e) {
            return Completable.complete();
        }
    }
}
