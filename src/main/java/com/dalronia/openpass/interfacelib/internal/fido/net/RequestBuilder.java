/*
 * Builds a flat JSON request body from named parameters. Each setter adds an entry to an ArrayMap
 * and returns the builder for chaining, and the constructor can pre-fill device fields such as the
 * mobile type, SDK level, model and app version. A key id pair, if given, is added by build as a
 * one-element keyidlist array, and build then serializes the map through JsonUtil.
 */
package com.dalronia.openpass.interfacelib.internal.fido.net;

import android.os.Build;

import androidx.collection.ArrayMap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestBuilder {
    Map<String, Object> params;
    Map<String, String> keyIdMap;

    public RequestBuilder(boolean getMobileInfo){
        // The capacity of 6 only sizes the initial map; adding more parameters grows it.
        this.params = new ArrayMap<String, Object>(6);

        if(getMobileInfo == true){
            this.putParam("mobiletype", 1).
                 putParam("mobileversion", Integer.toString(android.os.Build.VERSION.SDK_INT)).
                 putParam("mobilemodel", Build.MODEL).
                 putParam("appversion", "1.4.2");
        }
    }

    private RequestBuilder putParam(String key, Object value){
        params.put(key, value);
        return this;
    }

    public RequestBuilder setAppId(String appId){
        return putParam("appid", appId);
    }

    /**
     * Writes fixed keys into a single map, so a second call overwrites the first pair and
     * keyidlist still holds only one object.
     */
    public RequestBuilder addKeyId(String aaid, String keyId){
        if(this.keyIdMap == null){
            this.keyIdMap = new HashMap<String, String>(2);
        }
        this.keyIdMap.put("b64keyid", keyId);
        this.keyIdMap.put("aaid", aaid);

        return this;
    }

    public RequestBuilder setContent(String data, String contentType, String contentEncodingType){
        this.putParam("content", data);
        this.putParam("contentEncodingType", contentEncodingType);
        return this.putParam("contentType", contentType);

    }

    /**
     * Writes keyidlist into params itself, so a second build call replaces that entry with one
     * made from the current pair and picks up any parameters set in between.
     */
    public String build(){
        if(this.keyIdMap != null){
            JSONObject jsonObject = new JSONObject(this.keyIdMap);
            JSONArray jsonKeyIdObjectArr = new JSONArray();
            jsonKeyIdObjectArr.put(jsonObject);
            params.put("keyidlist", jsonKeyIdObjectArr);
        }

        return JsonUtil.toJson(this.params);
    }

    public RequestBuilder setAuthenticationMode(String authenticationMode) {
        return putParam("authenticationmode", authenticationMode);
    }

    public RequestBuilder setPublicKey(String publicKey) {
        return putParam("b64pk", publicKey);
    }

    public RequestBuilder setOperation(String operation) {
        return putParam("operation", operation);
    }

    public RequestBuilder setUserId(String userId) {
        return putParam("userid", userId);
    }
}
