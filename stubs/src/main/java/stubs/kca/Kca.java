// Stand-in for the secure keypad's native crypto libraries (libkca86, libKCALib), which can't be had:
// stubs/src/main/c/kca.c binds KMVkeyJni's native methods and hands each call to the method of the
// same name here. One context per process, as a native library has: a pad key for the per-key
// tokens, an RSA key pair that wraps session keys into the E2E header, and the current session key.
package stubs.kca;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Kca {
    static final int OK = 1000, REPEATED = -1001, SEQUENCE = -1002, BAD_BLOCK = -1003;
    static final int HEADER = 584, WRAPPED = 256;       // header chars; RSA-2048 wrapped key bytes
    private static final String WRAP = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    private static final SecureRandom random = new SecureRandom();
    private static byte[] padKey;
    private static KeyPair wrapKeys;
    private static byte[] sessionKey;

    private Kca() {}

    /** Sets up the context once per process (pad key, wrapping key pair); > 0 is success. */
    public static synchronized int KcaInit() {
        try {
            if (padKey == null) padKey = newKey();
            if (wrapKeys == null) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(WRAPPED * 8);
                wrapKeys = g.generateKeyPair();
            }
            return 1;
        } catch (GeneralSecurityException e) {
            return -101;
        }
    }

    /** A new session key for the input that follows; the pad tokens stay valid. */
    public static synchronized int KcaSKgen() {
        if (KcaInit() < 0) return -201;
        sessionKey = newKey();
        return 1;
    }

    /** One random byte, 0..255. */
    public static int KcaRandom() {
        return random.nextInt(256);
    }

    /** The token a key carries: its text encrypted under the pad key, 32 hex characters. */
    public static synchronized String KcaPadEnc(int[] maskKey, String input) {
        KcaInit();
        String token = seal(padKey, input);
        maskKey[1] = token.isEmpty() ? -301 : 0;
        return token;
    }

    /** Re-encrypts a pad token under the session key: one 32-character block, status in key[1]. */
    public static synchronized String KcaInputEnc(int[] key, String input) {
        String text = padKey == null ? null : open(padKey, input);
        if (text == null) {
            key[1] = -501;
            return "";
        }
        if (sessionKey == null) KcaSKgen();   // after KcaFinal, input starts a new session
        key[1] = 0;
        return seal(sessionKey, text);
    }

    /**
     * The E2E header for pk[0] characters whose blocks are ct: the count (4 hex), the wrapped key's
     * length (4 hex, "0100"), the session key wrapped with RSA-OAEP (512 hex) and an HMAC-SHA256 of
     * count and blocks under the session key (64 hex) - 584 characters. "" without a session.
     */
    public static synchronized String KcaInputHeader(int[] pk, String ct) {
        if (sessionKey == null || wrapKeys == null) return "";
        try {
            Cipher c = Cipher.getInstance(WRAP);
            c.init(Cipher.ENCRYPT_MODE, wrapKeys.getPublic());
            String head = String.format("%04x%04x", pk[0], WRAPPED) + hex(c.doFinal(sessionKey));
            return head + hex(mac(sessionKey, head.substring(0, 4) + ct));
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    /** Plain text of an E2E string (header, {key length, 0}, blocks); "" when anything fails to check. */
    public static synchronized String KcaInputDec(String header, int[] keyLen, String data) {
        if (wrapKeys == null || header == null || data == null || header.length() != HEADER
                || keyLen[0] != WRAPPED || data.length() % 32 != 0) return "";
        try {
            Cipher c = Cipher.getInstance(WRAP);
            c.init(Cipher.DECRYPT_MODE, wrapKeys.getPrivate());
            byte[] key = c.doFinal(unhex(header.substring(8, 8 + 2 * WRAPPED)));
            byte[] tag = unhex(header.substring(8 + 2 * WRAPPED));
            if (!MessageDigest.isEqual(tag, mac(key, header.substring(0, 4) + data))) return "";
            if (Integer.parseInt(header.substring(0, 4), 16) != data.length() / 32) return "";
            StringBuilder plain = new StringBuilder();
            for (int i = 0; i < data.length(); i += 32) {
                String ch = open(key, data.substring(i, i + 32));
                if (ch == null) return "";
                plain.append(ch);
            }
            return plain.toString();
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    /** Judges three consecutive input blocks: 1000, or an error code for a repeated or sequential run. */
    public static synchronized int KcaInputComp(String a, String b, String c) {
        if (sessionKey == null) return BAD_BLOCK;
        String x = open(sessionKey, a), y = open(sessionKey, b), z = open(sessionKey, c);
        if (x == null || y == null || z == null || x.length() != 1 || y.length() != 1 || z.length() != 1)
            return BAD_BLOCK;
        int d1 = y.charAt(0) - x.charAt(0), d2 = z.charAt(0) - y.charAt(0);
        if (d1 == 0 && d2 == 0) return REPEATED;
        if (d1 == d2 && Math.abs(d1) == 1) return SEQUENCE;
        return OK;
    }

    /** Ends the session: the session key is wiped. */
    public static synchronized int KcaFinal() {
        if (sessionKey != null) Arrays.fill(sessionKey, (byte) 0);
        sessionKey = null;
        return 1;
    }

    private static byte[] newKey() {
        byte[] k = new byte[16];
        random.nextBytes(k);
        return k;
    }

    /** One AES block: length byte, UTF-8 text (up to 15 bytes), random fill; as 32 hex characters. */
    private static String seal(byte[] key, String text) {
        if (text == null) return "";
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        if (t.length > 15) return "";
        byte[] block = newKey();
        block[0] = (byte) t.length;
        System.arraycopy(t, 0, block, 1, t.length);
        try {
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return hex(c.doFinal(block));
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    private static String open(byte[] key, String hexBlock) {
        if (hexBlock == null || hexBlock.length() != 32) return null;
        try {
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] block = c.doFinal(unhex(hexBlock));
            if (block[0] < 0 || block[0] > 15) return null;
            return new String(block, 1, block[0], StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] mac(byte[] key, String s) throws GeneralSecurityException {
        Mac m = Mac.getInstance("HmacSHA256");
        m.init(new SecretKeySpec(key, "HmacSHA256"));
        return m.doFinal(s.getBytes(StandardCharsets.US_ASCII));
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder(b.length * 2);
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static byte[] unhex(String s) {
        if (s.length() % 2 != 0) throw new IllegalArgumentException("odd hex");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16), lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("not hex");
            b[i] = (byte) (hi << 4 | lo);
        }
        return b;
    }
}
