/*
 * Uses android.util.Base64 with the URL-safe alphabet and NO_WRAP, so the output has no line
 * breaks.
 */
package com.dalronia.openpass.interfacelib.internal.fido.util;

import android.util.Base64;

/**
 * FIDO의 base64url 인코딩 (패딩 없음).
 */
public class EncodingUtil {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
