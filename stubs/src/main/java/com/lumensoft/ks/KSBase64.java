// Stand-in for com.lumensoft.ks.KSBase64 (certificate library, no registry serves it): Base64 encoding.
package com.lumensoft.ks;

public final class KSBase64 {
    private KSBase64() {}

    /** Standard Base64 (RFC 4648, padded, no line breaks) as ASCII bytes. */
    public static byte[] encode(byte[] data) {
        return org.bouncycastle.util.encoders.Base64.encode(data);
    }
}
