// Stand-in for the V-Guard SDK's StringUtil: encode is the request encoding (hex of the UTF-8 bytes,
// which the version server stand-in reads back). decode guards the SDK's hidden strings and has no
// working decoder here: it gives "", so the SSL address built from it stays unused (Environment2).
package kr.co.zenvenix.vguard2;

import java.nio.charset.StandardCharsets;

public class StringUtil {
    public static String encode(String s) {
        StringBuilder hex = new StringBuilder();
        if (s != null) for (byte b : s.getBytes(StandardCharsets.UTF_8)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    public static String decode(String hidden) {
        return "";
    }
}
