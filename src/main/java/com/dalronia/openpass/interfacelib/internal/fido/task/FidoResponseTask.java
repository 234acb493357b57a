/*
 * Posts the client's response message for a registration or authentication to the server on a
 * background thread and reports whether the server accepted it. doInBackground takes the response
 * JSON and the session ID, chooses the path and payload key from requestType, and sends the map as
 * JSON. It keeps the parsed reply in responseMap and marks any failure by setting networkStatus to
 * 0. onPostExecute reads those two fields on the main thread, builds a result Bundle and passes it
 * to the listener.
 */
package com.dalronia.openpass.interfacelib.internal.fido.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dalronia.openpass.interfacelib.SKFidoManager;
import com.dalronia.openpass.interfacelib.internal.fido.FIDOActivity;
import com.dalronia.openpass.interfacelib.internal.fido.model.FidoMessageKeys;
import com.dalronia.openpass.interfacelib.internal.fido.net.HttpClient;
import com.dalronia.openpass.interfacelib.internal.fido.net.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class FidoResponseTask extends AsyncTask<String, Void, Void> {
    private final String TAG = "[MyPass]FIDOResp";

    private FIDOActivity.ResultListener callback;
    private String requestType;

    // 네트워크결과값
    private int networkStatus = 100000;
    //리턴 Response담을 변수
    private Map<String, Object> responseMap = null;

    public FidoResponseTask(String requestType, FIDOActivity.ResultListener callback){
        this.requestType = requestType;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        Log.d(TAG, "Connect Response");

        String responseJson = params[0];
        String session = params[1];
        String targetUrl_request = null;

        Map<String, Object> paramMap = new HashMap<String, Object>();

        //응답 전송 타입에 따라 결과 값 설정
        switch (requestType) {
            case "reg":
                targetUrl_request = "/MtsRegResponse";

                paramMap.put("operation", "reg");
                paramMap.put("regresponsemsg", responseJson);
                break;
            case "auth":
                targetUrl_request = "/MtsAuthResponse";

                paramMap.put("operation", "auth");
                paramMap.put("authresponsemsg", responseJson);
                break;
            // Sends the same payload as auth and differs only in path; tc below works the same
            // way.
            case "ssign":
                targetUrl_request = "/MtsSimpleAuthResponse";

                paramMap.put("operation", "auth");
                paramMap.put("authresponsemsg", responseJson);
                break;
            case "tc":
                targetUrl_request = "/MtsTCResponse";

                paramMap.put("operation", "auth");
                paramMap.put("authresponsemsg", responseJson);
                break;
            // An unknown requestType leaves the path empty, so the post goes to the base URL alone
            // and the map carries no operation or response message.
            default:
                targetUrl_request = "";
                break;
        }

        // These three keys are added for every requestType. appid comes from SKFidoManager,
        // sessionid from the second argument, and authtype is always the string 2.
        paramMap.put("authtype", "2");
        paramMap.put("appid", SKFidoManager.getAppID());
        paramMap.put("sessionid", session);

        String strSendJson = JsonUtil.toJson(paramMap);
        Log.i(TAG, "strSendJson : " + strSendJson);

        // A null result from toJson is treated as a network failure, and nothing is sent.
        if(strSendJson == null){
            networkStatus = 0;
            return null;
        }

        try {
            //FIDO Server에 전송..
            targetUrl_request = SKFidoManager.getUrl() + targetUrl_request;
            Log.d(TAG, "targetUrl_request : " + targetUrl_request);

            HttpClient httpClient = new HttpClient();
            String strRetJson = null;
            // Unlike FidoRequestTask, this tests only the start of the URL.
            if (targetUrl_request.startsWith("https")) {
                strRetJson = httpClient.postJsonSecure(targetUrl_request, strSendJson, null);
            } else {
                strRetJson = httpClient.postJson(targetUrl_request, strSendJson);
            }

            Log.d(TAG, "strRetJson : " + strRetJson);
            if(strRetJson == null){
                networkStatus = 0;
                Log.d(TAG, "strRetJson is null");
                return null;
            }

            Log.d(TAG, "strRetJson : " + strRetJson);
            responseMap = JsonUtil.toMap(strRetJson);
            if(responseMap == null){
                networkStatus = 0;
                Log.d(TAG, "mMap is null");
                return null;
            }
        } catch (Exception e) {
            // An exception thrown after responseMap was assigned still sets networkStatus to 0, so
            // onPostExecute reports failure and does not read the map.
            networkStatus = 0;
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Log.i(TAG, "mResult : " + networkStatus);

        Bundle result = new Bundle(3);
        // Only 0 counts as failure. The initial 100000 is just a non-zero start value, so any run
        // that never set 0 is treated as a completed exchange.
        if (networkStatus == 0) {
            result.putInt("resultCode", -1);
            result.putString("resultMessage", "Network Error!");
        } else {
            //데이터 전송에 성공한 경우
            String strErrorCode = (String) responseMap.get(FidoMessageKeys.ERROR_CODE);
            Log.i(TAG, "ErrorCode : " + strErrorCode);

            String strErrorMessage = (String) responseMap.get(FidoMessageKeys.ERROR_MESSAGE);
            Log.i(TAG, "ErrorMessage : " + strErrorMessage);

            // Success requires the error code to equal this literal exactly. A missing error code
            // is null and so counts as failure, and the error message, which may also be null, is
            // passed on as resultMessage.
            if(!"00000000".equals(strErrorCode)){
                result.putInt("resultCode", -1);
                result.putString("resultMessage", strErrorMessage);
            } else {
                result.putInt("resultCode", 0);
                result.putString("resultMessage", "성공");
            }
        }
        callback.handleResult(result);
    }
}
