/*
 * Converts between a flat map and a JSON object string using org.json, turning any exception into
 * a null result.
 */
package com.dalronia.openpass.interfacelib.internal.fido.net;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Map과 JSON 문자열 사이의 변환. 실패하면 null을 돌려줍니다.
 */
public class JsonUtil {
    public static String toJson(Map<String, Object> map) {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                // JSONObject.put with null would drop the key, so null values become
                // JSONObject.NULL and the key is kept.
                json.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
            }
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static Map<String, Object> toMap(String json) {
        try {
            // Null or malformed input throws here and so yields null.
            JSONObject object = new JSONObject(json);
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.get(key);
                // JSON null becomes Java null, while nested objects and arrays stay as org.json
                // types and are not converted into maps.
                map.put(key, value == JSONObject.NULL ? null : value);
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
