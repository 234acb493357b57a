/*
 * Starts FIDO operations ("reg", "auth", "ssign", "dereg", "tc") by launching a progress activity
 * with the user, license data and an operation code as extras. The caller's callback becomes the
 * single SKCallback.messageCallback, and the user and operation are kept in fields. The progress
 * activity later registers itself through setActivity and calls deliverRequest, which forwards the
 * request bundle to the host FIDO activity using those saved fields. For "ssign" a fresh key pair
 * is created, and getPublicKey and sign use it afterwards.
 */
package com.dalronia.openpass.interfacelib.fido;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dalronia.openpass.interfacelib.SKCallback;
import com.dalronia.openpass.interfacelib.SKConstant;
import com.dalronia.openpass.interfacelib.SKFidoManager;
import com.dalronia.openpass.interfacelib.internal.fido.FIDOActivity;
import com.dalronia.openpass.interfacelib.internal.fido.FidoConstants;
import com.dalronia.openpass.interfacelib.internal.fido.util.EncodingUtil;
import com.dalronia.openpass.sksystemcrypto.SKSystemCrypto;

public class FidoClient {
    private final static String logTag = "[MyPass]SKFido";

    private Context appContext;
    private Context activity;
    private Class activityClass;
    private String userId;
    private String operation;
    private SKSystemCrypto crypto;

    public FidoClient(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Always reports 0, whatever context is passed.
     */
    public int checkStatus(Context context) {
        return 0;
    }

    /**
     * returns current ready status of the client
     */
    public boolean isReady() {
        // Readiness depends only on a non-empty server URL from SKFidoManager.
        String serverUrl = SKFidoManager.getUrl();
        return !TextUtils.isEmpty(serverUrl);
    }

    /**
     * reset internal state to original
     */
    public void reset() {
        clearRequest();
    }

    /**
     * set sksdk's activity as owner
     * @param context - sksdk's activity
     */
    public void setActivity(Context context){
        // Null clears the owner; a non-Activity context is rejected and leaves the previous owner
        // unchanged.
        if(context==null){
            activity = null;
        }else{
            if(!(context instanceof Activity)){
                Log.e(logTag, "Invalid parameter: context is not instance of Activity");
                return;
            }
            activity = context;
        }
    }

    /**
     * set activity class launched instead of the default FIDOActivity
     */
    public void setActivityClass(Class cls) {
        activityClass = cls;
    }

    private void clearRequest() {
        userId = null;
        operation = null;
    }

    private void startOperation(Context context, String operation, String userId, String tcMessage, SKCallback.MessageCallback callback) {
        // Every failure is reported through the callback before return; with a null callback there
        // is nobody to notify, so the call does nothing.
        if(context==null || TextUtils.isEmpty(userId) || callback == null) {
            if (callback != null) {
                callback.onResult(11, SKConstant.RESULT_CODE_ERROR_PARAM, "One ore more parameters are empty.");
            }
            return;
        }

        // The callback is known to be non-null here because of the check above.
        if(!isReady()) {
            callback.onResult(11, -1, "MyPass FIDO is not ready. Please initialize first and set server url.");
            return;
        }

        // Clearing first ensures a new request never carries the previous request's callback, user
        // or operation.
        clearRequest();
        SKCallback.clearCallbacks();
        SKCallback.messageCallback = callback;

        this.userId = userId;
        this.operation = operation;

        // Only compact signing needs a local key pair; a new one replaces any earlier key on each
        // "ssign" request.
        if (operation.equals("ssign")) {
            crypto = new SKSystemCrypto(SKSystemCrypto.KeyAlgorithm.ECr1, SKSystemCrypto.HashAlgorithm.SHA256, SKSystemCrypto.FormatType.DER);
            // On failure the user and operation are already stored, but no activity is launched.
            if (!crypto.generateKey(256)) {
                callback.onResult(11, -1, "Cannot generate key pair for compact sign.");
                return;
            } else {
                Log.d(logTag, "Key pair generated.");
            }
        }

        Intent intent = null;
        // The activity is started from the constructor's application context (so in a new task); the
        // context argument is only checked for null.
        if(this.activityClass==null) {
            intent = new Intent(appContext.getApplicationContext(), FIDOActivity.class);
        } else {
            intent = new Intent(appContext.getApplicationContext(), activityClass);
        }
       
        intent.putExtra("USERID", userId);
        intent.putExtra("b64LicenseData", SKCore.getInstance().getLicenseData());
        // The operation string is mapped to a numeric code that the launched activity receives.
        intent.putExtra("AUTHTYPE", FidoConstants.operationToCode(operation));
        intent.putExtra("TCMSG", tcMessage);
        // Required because the activity is started from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        appContext.startActivity(intent);
    }

    /**
     * register
     */
    void register(Context context, String userId, SKCallback.MessageCallback callback) {
        Log.d(logTag, "=== register ===");
        startOperation(context, "reg", userId, null, callback);
    }

    /**
     * authenticate
     */
    void authenticate(Context context, String userId, boolean useCompactSign, SKCallback.MessageCallback callback) {
        Log.d(logTag, "=== authenticate ===");
        String operation = "auth";
        // Both branches start the same flow; only the operation string differs.
        if(useCompactSign) {
            operation = "ssign";
            startOperation(context, operation, userId, null, callback);
        }
        else {
            startOperation(context, operation, userId, null, callback);
        }
    }

    /**
     * deregister
     */
    void deregister(Context context, String userId, SKCallback.MessageCallback callback) {
        Log.d(logTag, "=== deregistration ===");
        startOperation(context, "dereg", userId, null, callback);
    }

    /**
     * transaction confirm
     */
    void confirmTransaction(Context context, String userId, String message, SKCallback.MessageCallback callback) {
        Log.d(logTag, "=== transactionConfirm ===");
        startOperation(context, "tc", userId, message, callback);
    }

    /**
     * Returns null before any "ssign" request has made a key, or if exporting fails.
     */
    String getPublicKey() {
        try {
            if(crypto==null) {
                return null;
            }
            byte[] keyBytes = crypto.exportPublicKey();
            return EncodingUtil.encode(keyBytes);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null when there is no key yet or signing throws.
     */
    byte[] sign(byte[] b) {
        try {
            if(crypto==null) {
                return null;
            }
            return crypto.sign(b);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Needs setActivity to have stored the progress activity and startOperation to have set the
     * operation; the same operation code is used as the request code so the result can be matched
     * on return.
     */
    void deliverRequest(Bundle b) {
        if(activity==null) {
            Log.e(logTag, "FIDO progress activity is not found.");
            return;
        }

        Log.d(logTag, "deliver request message to host");
        Intent intent = new Intent();
        intent.setClassName(FidoConstants.FIDO_PKG, FidoConstants.FIDO_CLASS);
        intent.putExtra("OPERATION", operation);
        intent.putExtra("APPID", SKFidoManager.getAppID());
        intent.putExtra("USERID", userId);
        intent.putExtra("REQMSG", b.getString("REQMSG"));
        intent.putExtra("SESSION", b.getString("SESSION"));
        intent.putExtra("b64LicenseData", SKCore.getInstance().getLicenseData());

        // The cast holds because setActivity stores only Activity instances.
        Activity owner = (Activity)activity;
        owner.startActivityForResult(intent, FidoConstants.operationToCode(operation));
    }
}
