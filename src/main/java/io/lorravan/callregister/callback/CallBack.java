/*
 * Single-method callback that receives a new call state as an int.
 */
package io.lorravan.callregister.callback;

public interface CallBack {
    void callStateChanged(int state);
}
