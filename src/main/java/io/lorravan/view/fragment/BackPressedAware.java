package io.lorravan.view.fragment;

/**
 * A fragment that may handle the back press itself; goBack returns true when it did.
 */
public interface BackPressedAware {
    boolean goBack();
}
