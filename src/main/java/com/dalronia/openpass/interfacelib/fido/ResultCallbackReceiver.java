/*
 * Forwards each result this ResultReceiver gets to one replaceable listener, running on the given
 * handler's thread when a handler is supplied; results that arrive while no listener is set are
 * dropped.
 */
package com.dalronia.openpass.interfacelib.fido;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class ResultCallbackReceiver extends ResultReceiver {
    private ResultListener listener;

    public ResultCallbackReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {
        void onResult(int resultCode, Bundle data);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle data) {
        if (this.listener != null) {
            this.listener.onResult(resultCode, data);
        }
    }
}
