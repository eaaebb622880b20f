/*
 * The callback the log-in retry reports to: success, or failure with a message for the user.
 */
package io.lorravan.presenter;

public interface WebInteractions {

    interface AuthListener {
        void onAuthSuccess();

        void onAuthFailure(String reason);
    }
}
