/*
 * Callback through which registration success, with a redirect URL, reaches the screen.
 */
package io.lorravan.view.fragment.register;

public interface RegisterListener {
    void onRegisterSuccess(String redirectUrl);
}
