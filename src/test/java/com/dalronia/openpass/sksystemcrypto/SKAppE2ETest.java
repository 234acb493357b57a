/*
 * Robolectric tests check SKAppE2E against Peer, which derives its own keys from an ECDH secret
 * and the two nonces, so encryption can be checked in both directions. connect runs the handshake
 * in the order the app needs: prepare, create the client nonce, then make the environment from the
 * peer's key and both nonces. Other tests restore a session from SharedPreferences into a new
 * instance, clear it, and check that a stored key that does not restore is an error.
 */
package com.dalronia.openpass.sksystemcrypto;

import static org.junit.Assert.*;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.keystore.AndroidKeyStoreProvider;

/** J1: the app-to-app cipher environment against a peer app that derives the same keys. */
@RunWith(RobolectricTestRunner.class)
public class SKAppE2ETest {
    /**
     * The package name under which the session key is stored and restored.
     */
    static final String PKG = "kr.co.peer.app";
    Context ctx;

    /** The peer: EC pair and nonce; appEnc/appDec = SHA-256(b64(secret)‖client or server nonce) = AES key‖IV. */
    static class Peer {
        final KeyPair kp;
        /**
         * 20 random bytes, base64-encoded, act as the peer's nonce.
         */
        final String nonce = SKUtil.bin2b64(new SKSystemRandom().nextBytes(20));
        byte[] secret, appEnc, appDec;

        Peer(String b64AppSpki, String clientNonce) throws Exception {
            kp = SKSystemCryptoTest.pair("EC", "secp256r1");
            KeyAgreement ka = KeyAgreement.getInstance("ECDH");
            ka.init(kp.getPrivate());
            ka.doPhase(SKSystemCryptoTest.pub("EC", SKUtil.b642bin(b64AppSpki)), true);
            secret = ka.generateSecret();
            // The key for what the app sends is derived with the client nonce, and the key for
            // what the peer sends back with the peer's nonce.
            appEnc = SKSystemCryptoTest.sha("SHA-256", (SKUtil.bin2b64(secret) + clientNonce).getBytes(StandardCharsets.UTF_8));
            appDec = SKSystemCryptoTest.sha("SHA-256", (SKUtil.bin2b64(secret) + nonce).getBytes(StandardCharsets.UTF_8));
        }

        /**
         * open uses the client-nonce digest as both key and IV to read what the app encrypted;
         * seal uses the peer-nonce digest to write what the app decrypts.
         */
        byte[] open(byte[] fromApp) throws Exception { return SKSystemCryptoTest.aes(Cipher.DECRYPT_MODE, appEnc, appEnc, fromApp); }
        byte[] seal(byte[] toApp) throws Exception { return SKSystemCryptoTest.aes(Cipher.ENCRYPT_MODE, appDec, appDec, toApp); }
    }

    @Before public void setUp() {
        AndroidKeyStoreProvider.install();
        ctx = RuntimeEnvironment.getApplication();
    }

    /** prepare, then make with (peer SPKI, client nonce, server nonce): the store's order. */
    Peer connect(SKAppE2E app) throws Exception {
        // The tests pass true when starting a new session and false before restoring one.
        assertEquals(0, app.prepareCipherEnv(ctx, "secp256r1", PKG, true));
        String clientNonce = app.createB64Nonce();
        assertEquals(20, SKUtil.b642bin(clientNonce).length);
        Peer peer = new Peer(app.getB64MyPublicKeyInfo(), clientNonce);
        assertEquals(0, app.makeCipherEnv(SKUtil.bin2b64(peer.kp.getPublic().getEncoded()), clientNonce, peer.nonce));
        // Both sides hold the same secret when the app's SHA-256 of the ECDH secret equals the
        // peer's.
        assertEquals(SKUtil.bin2b64(SKSystemCryptoTest.sha("SHA-256", peer.secret)), app.getB64HashOfECDH("SHA256"));
        return peer;
    }

    @Test public void cipherEnvEncryptsForAndDecryptsFromThePeer() throws Exception {
        SKAppE2E app = new SKAppE2E();
        assertNull(app.encrypt("x".getBytes()));
        // Before any handshake, encrypt returns null and records ERROR_NO_ECDH_INSTANCE.
        assertEquals(SKDefine.ERROR_NO_ECDH_INSTANCE, app.getLastErrorCode());

        Peer peer = connect(app);
        assertTrue(app.isCipherEnvActive());
        // The message holds non-ASCII text, so UTF-8 bytes must survive both directions unchanged.
        byte[] msg = "{\"op\":\"sign\",\"data\":\"한글\"}".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(msg, peer.open(app.encrypt(msg)));
        assertArrayEquals(msg, app.decrypt(peer.seal(msg)));
    }

    @Test public void cipherEnvIsRestoredFromPrefsUntilCleared() throws Exception {
        Peer peer = connect(new SKAppE2E());
        SKAppE2E later = new SKAppE2E();
        assertEquals(0, later.prepareCipherEnv(ctx, "secp256r1", PKG, false));
        // A new instance restores the stored session by package name, with no new handshake, and
        // the same Peer keys still work both ways.
        assertEquals(0, later.restoreCipherEnv(PKG));
        assertTrue(later.isCipherEnvActive());
        byte[] msg = "after restart".getBytes();
        assertArrayEquals(msg, peer.open(later.encrypt(msg)));
        assertArrayEquals(msg, later.decrypt(peer.seal(msg)));

        assertTrue(later.clearCipherEnv(ctx, PKG));
        SKAppE2E cleared = new SKAppE2E();
        cleared.prepareCipherEnv(ctx, "secp256r1", PKG, false);
        // After clearCipherEnv, restoring gives a negative code and the environment stays
        // inactive.
        assertTrue(cleared.restoreCipherEnv(PKG) < 0);
        assertFalse(cleared.isCipherEnvActive());
    }

    @Test public void storedSessionKeyThatDoesNotRestoreIsAnError() throws Exception {
        connect(new SKAppE2E());
        // The stored private key for this package is replaced, and commit writes it before the new
        // instance reads it.
        ctx.getSharedPreferences("OPENPASS_SESSION_ECDH", 0).edit().putString("OPENPASS_SESSION_PRIVATEKEY_" + PKG, "").commit();
        SKAppE2E later = new SKAppE2E();
        // The bad stored key already makes prepareCipherEnv return a negative code, and restore
        // fails too.
        assertTrue(later.prepareCipherEnv(ctx, "secp256r1", PKG, false) < 0);
        assertTrue(later.restoreCipherEnv(PKG) < 0);
        assertFalse(later.isCipherEnvActive());
    }
}
