/*
 * Adapts the platform TelephonyCallback call-state listener to the CallBack interface, forwarding
 * each new call state unchanged to the callback it was built with.
 */
package io.lorravan.callregister.callback;

import android.telephony.TelephonyCallback;

public class LogTelephonyCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {

    private final CallBack mCallBack;

    public LogTelephonyCallback(CallBack callBack){
        this.mCallBack = callBack;
    }

    @Override
    public void onCallStateChanged(int state) {
        mCallBack.callStateChanged(state);

    }
}
