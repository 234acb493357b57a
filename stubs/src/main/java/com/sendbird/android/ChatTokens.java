// Stand-in for the Sendbird SDK: chat access tokens, Base64(HMAC-SHA256(secret, userId)), issued by the backend stand-in and checked by SendBird.connect.
package com.sendbird.android;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Plain JVM code (no Android classes), so the backend stand-in can call it outside Robolectric. */
public final class ChatTokens {
    private ChatTokens() {
    }

    /** The one place the shared secret lives: the backend stand-in and the chat service both use it. */
    private static byte[] secret() {
        return "omp-chat-standin-shared-secret-v1".getBytes(StandardCharsets.UTF_8);
    }

    /** The access token the backend hands out for userId (ACCESS_TOKEN of the chat login answer). */
    public static String issue(String userId) {
        if (userId == null) throw new IllegalArgumentException("userId is null");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret(), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(userId.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }

    /** True only for the token issue(userId) gives; compared in constant time. */
    public static boolean check(String userId, String token) {
        if (userId == null || token == null) return false;
        return MessageDigest.isEqual(issue(userId).getBytes(StandardCharsets.UTF_8),
                token.getBytes(StandardCharsets.UTF_8));
    }
}
