/*
 * Sends a prepared JSON request to a server URL on a background thread and turns the reply into a
 * result Bundle. execute takes the JSON as its first argument and the URL as its second.
 * doInBackground posts the JSON, parses the reply into a map, and picks out the session ID and,
 * according to authType, the request message. onPostExecute then runs on the main thread and hands
 * the Bundle to the listener given at construction.
 */
package com.dalronia.openpass.interfacelib.internal.fido.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dalronia.openpass.interfacelib.internal.fido.FIDOActivity;
import com.dalronia.openpass.interfacelib.internal.fido.FidoConstants;
import com.dalronia.openpass.interfacelib.internal.fido.model.FidoMessageKeys;
import com.dalronia.openpass.interfacelib.internal.fido.net.HttpClient;
import com.dalronia.openpass.interfacelib.internal.fido.net.JsonUtil;

import java.util.Map;

public class FidoRequestTask extends AsyncTask<String, Void, Bundle> {

    private final String TAG = "[MyPass]FIDOReq";

    private FIDOActivity.ResultListener callback;
    private int authType;

    public FidoRequestTask(int authType, FIDOActivity.ResultListener callback){
        this.authType = authType;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bundle doInBackground(String... params) {

        // Read before the try block, so calling execute with no arguments throws here instead of
        // producing a failure Bundle. A missing URL argument is caught below and reported as
        // resultCode -1.
        String requestJson = params[0];
        Log.d(TAG, "FIDO request : " + requestJson);
        Bundle result = new Bundle(4);

        try {
            String targetUrl_request = params[1];
            Log.d(TAG, "FIDO request to : " + targetUrl_request);

            HttpClient httpClient = new HttpClient();
            String strReturnJson = null;
            // Matches https anywhere in the URL, not only at its start, and then uses the secure
            // post.
            if (targetUrl_request.contains("https")) {
                strReturnJson = httpClient.postJsonSecure(targetUrl_request, requestJson, null);
            } else {
                strReturnJson = httpClient.postJson(targetUrl_request, requestJson);
            }
            if (strReturnJson == null) {
                result.putInt("resultCode", -1);
                result.putString("resultMessage", "Server returned null");
                Log.e(TAG, "Server returned null");
            } else {
                Log.d(TAG, "FIDO request returned : " + strReturnJson);
                Map<String, Object> responseMap = JsonUtil.toMap(strReturnJson);
                if (responseMap == null) {
                    result.putInt("resultCode", -1);
                    result.putString("resultMessage", "JSON response parsing failed");
                    Log.e(TAG, "JSON response parsing failed");
                } else {
                    // The cast throws ClassCastException if the reply holds a non-string under
                    // this key; the catch below turns that into resultCode -1.
                    String strSessionId = (String) responseMap.get(FidoMessageKeys.SESSION_ID);
                    String requestMsg = null;
                    // An authType not listed here leaves requestMsg null, so unless it is the
                    // deregister type it ends in the failure branch below.
                    switch (authType) {
                        case FidoConstants.REG_ACTIVITY_RES:
                            requestMsg = (String) responseMap.get(FidoMessageKeys.REG_REQUEST_MSG);
                            break;
                        case FidoConstants.AUTH_ACTIVITY_RES:
                        case FidoConstants.TC_ACTIVITY_RES:
                        case FidoConstants.SSIGN_ACTIVITY_RES:
                            requestMsg = (String) responseMap.get(FidoMessageKeys.AUTH_REQUEST_MSG);
                            break;
                    }

                    // Set before the success test, so it is present on both outcomes of a parsed
                    // reply but absent when the post or the parsing fails.
                    result.putInt("AUTHTYPE", authType);

                    // auth type 4 succeeds without a session or request message
                    if (authType == FidoConstants.DEREG_ACTIVITY_RES || (strSessionId != null && requestMsg != null)) {
                        result.putInt("resultCode", 0);
                        result.putString("resultMessage", "성공");
                        if (strSessionId != null) {
                            result.putString("SESSION", strSessionId);
                        }
                        if (requestMsg != null) {
                            result.putString("REQMSG", requestMsg);
                        }
                    } else {
                        result.putInt("resultCode", -1);
                        result.putString("resultMessage", "Request message returned null from RP server.");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a network failure, ends here. Keys put into the Bundle
            // earlier remain; only resultCode and resultMessage are overwritten.
            result.putInt("resultCode", -1);
            result.putString("resultMessage", "Exception occurred.\n" + e.toString());
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        callback.handleResult(result);
    }
}
