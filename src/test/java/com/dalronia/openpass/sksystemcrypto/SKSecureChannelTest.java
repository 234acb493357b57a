/*
 * Tests a client secure channel by playing its server side with JCA and Bouncy Castle code built
 * from the wire layout, and tests token framing over a loopback TCP socket. A Server holds one RSA
 * pair and its certificate as the profile. It answers the client hello with a server final and
 * derives the key block there. It then opens client records and seals records for the client with
 * that block. Because answer fills kb and seal advances seq, answer must run before open or seal,
 * and a later answer replaces the keys of an earlier one.
 */
package com.dalronia.openpass.sksystemcrypto;

import static org.junit.Assert.*;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2 secure channel against a server written here from the wire format; J3 token framing over TCP. */
@RunWith(RobolectricTestRunner.class)
public class SKSecureChannelTest {

    /**
     * Joins the arrays in argument order; no parts gives an empty array.
     */
    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.write(p, 0, p.length);
        return o.toByteArray();
    }

    static byte[] hmac(byte[] key, byte[] msg) throws Exception {
        Mac m = Mac.getInstance("HmacSHA1");
        m.init(new SecretKeySpec(key, "HmacSHA1"));
        return m.doFinal(msg);
    }

    /**
     * Runs SEED in CBC without padding, taking the 16-byte key at offset key and the 16-byte IV at
     * offset iv of the same block, so input must already be a multiple of 16 bytes.
     */
    static byte[] seed(int mode, byte[] kb, int key, int iv, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("SEED/CBC/NoPadding", new BouncyCastleProvider());
        c.init(mode, new SecretKeySpec(kb, key, 16, "SEED"), new IvParameterSpec(kb, iv, 16));
        return c.doFinal(in);
    }

    /**
     * Keeps only the low eight bits of each value, so b(n >> 8, n) writes n as a big-endian 16-bit
     * length: 300 gives 01 2C.
     */
    static byte[] b(int... v) { byte[] r = new byte[v.length]; for (int i = 0; i < v.length; i++) r[i] = (byte) v[i]; return r; }

    /**
     * Reads the unsigned big-endian 16-bit value at offset at, the form every length field here
     * uses.
     */
    static int u16(byte[] a, int at) { return ByteBuffer.wrap(a, at, 2).getShort() & 0xffff; }

    /** The server: profile key, session id, random; kb = the key block, laid out as the client reads it. */
    static class Server {
        final KeyPair kp;
        /**
         * sid and rand are chosen once per Server, so two handshakes against the same Server
         * differ only in the client's premaster.
         */
        final byte[] profile, sid = b(0x51, 0x52, 0x53, 0x54), rand = new SKSystemRandom().nextBytes(20);
        byte[] kb; // client send MAC 0-20, recv MAC 20-40, send IV 40-56, recv IV 56-72, send key 72-88, recv key 88-104
        int seq; // of the last record sealed; records are numbered from 1

        Server() throws Exception {
            kp = SKSystemCryptoTest.pair("RSA", 1024); // keyInit writes the encrypted premaster's length in one byte
            profile = SKSystemCryptoTest.cert(kp);
        }

        /** Hello [01 02 flag len16][02 flag 20 rand20 01 01 21 00 sha1(profile) encLen encPremaster] → server final. */
        byte[] answer(byte[] hello, boolean badMac) throws Exception {
            // Offsets follow the layout above: header 0-4, client random 8-28, profile hash 32-52,
            // the one-byte premaster length at 52 and the encrypted premaster from 53 to the end.
            assertEquals(hello.length - 5, u16(hello, 3));
            assertArrayEquals(SKSystemCryptoTest.sha("SHA-1", profile), Arrays.copyOfRange(hello, 32, 52));
            assertEquals(hello.length - 53, hello[52] & 0xff);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, kp.getPrivate());
            byte[] premaster = rsa.doFinal(hello, 53, hello.length - 53);
            assertEquals(48, premaster.length);

            // info seeds the key expansion with the server random, the session id and srv20, each
            // variable part behind its length byte.
            byte[] srv20 = SKSystemCryptoTest.sha("SHA-1", rand), info = cat(b(20), rand, b(sid.length), sid, srv20);
            // P_SHA1 as in TLS 1.0, keyed with HMAC(premaster, info)
            byte[] prk = hmac(premaster, info), a = hmac(prk, info);
            kb = new byte[120];
            // Each pass writes HMAC(prk, A || info) and then advances A; passes run at offsets 0,
            // 20, 40, 60, 80 and 100, so six blocks fill all 120 bytes though only 104 are used.
            for (int off = 0; off < 104; off += 20, a = hmac(prk, a)) System.arraycopy(hmac(prk, cat(a, info)), 0, kb, off, 20);
            byte[] body = cat(b(2, 4, 20), rand, b(sid.length), sid, b(1, 0x21, 0), srv20);
            // The MAC is keyed with kb[20..40] over the SHA-1 of the hello without its five-byte
            // header followed by the server body; badMac flips one bit so only this check fails.
            byte[] mac = hmac(Arrays.copyOfRange(kb, 20, 40), SKSystemCryptoTest.sha("SHA-1", cat(Arrays.copyOfRange(hello, 5, hello.length), body)));
            mac[0] ^= badMac ? 1 : 0;
            // With the four-byte sid the body is 51 bytes, so the length field reads 71 once the
            // 20-byte MAC is added.
            return cat(b(2, 2, 4, (body.length + 20) >> 8, body.length + 20), body, mac);
        }

        /** Record [03 02 flag len16][sidLen sid encLen16 SEED-CBC(seq32 len16 data pad)][HMAC-SHA1]. */
        byte[] open(byte[] rec) throws Exception {
            assertEquals(rec.length - 5, u16(rec, 3));
            // covered runs from the sid length byte to just before the trailing MAC, the span the
            // client MACs with kb[0..20].
            byte[] covered = Arrays.copyOfRange(rec, 5, rec.length - 20);
            assertArrayEquals(hmac(Arrays.copyOf(kb, 20), covered), Arrays.copyOfRange(rec, rec.length - 20, rec.length));
            assertArrayEquals(sid, Arrays.copyOfRange(covered, 1, 1 + covered[0]));
            // Skips the sid length byte, the sid and the two-byte ciphertext length, then decrypts
            // with the client send key at 72 and send IV at 40.
            byte[] plain = seed(Cipher.DECRYPT_MODE, kb, 72, 40, Arrays.copyOfRange(covered, 3 + sid.length, covered.length));
            // Only a channel's first record is opened here, so its sequence number must be 1.
            assertEquals(1, ByteBuffer.wrap(plain).getInt());
            // Drops the four-byte sequence and two-byte length and returns just the data, leaving
            // the padding behind.
            return Arrays.copyOfRange(plain, 6, 6 + u16(plain, 4));
        }

        byte[] seal(byte[] data) throws Exception {
            // Pads sequence, length and data to a multiple of 16 with 1 to 16 bytes, each holding
            // the pad length: 300 data bytes make 306, so 14 pad bytes give 320.
            byte[] pad = new byte[16 - (data.length + 6) % 16];
            Arrays.fill(pad, (byte) pad.length);
            // Encrypts with the client receive key at 88 and IV at 56; ++seq numbers this record,
            // and only its low byte is written.
            byte[] enc = seed(Cipher.ENCRYPT_MODE, kb, 88, 56, cat(b(0, 0, 0, ++seq, data.length >> 8, data.length), data, pad));
            byte[] covered = cat(b(sid.length), sid, b(enc.length >> 8, enc.length), enc);
            return cat(b(3, 2, 4, (covered.length + 20) >> 8, covered.length + 20), covered, hmac(Arrays.copyOfRange(kb, 20, 40), covered));
        }
    }

    @Test public void handshakeWithProfileThenRecordsBothWays() throws Exception {
        Server server = new Server();
        SKSecureChannel ch = new SKSecureChannel(server.profile);
        // keyFinal returns 1 once the server final's MAC checks out, and the channel then reports
        // the server's session id.
        assertEquals(1, ch.keyFinal(server.answer(ch.keyInit(), false)));
        assertArrayEquals(server.sid, ch.getSid());

        byte[] up = "{\"cmd\":\"login\",\"pin\":\"123456\"}".getBytes();
        assertArrayEquals(up, server.open(ch.encrypt(up)));
        byte[] down = new SKSystemRandom().nextBytes(300);
        assertArrayEquals(down, ch.decrypt(server.seal(down)));
        // This second sealed record carries sequence 2, so the client takes the next number after
        // one it has already accepted.
        assertArrayEquals(down, ch.decryptB64(SKUtil.bin2b64(server.seal(down))));
    }

    @Test public void badHandshakeMacOrTamperedRecordIsRefused() throws Exception {
        Server server = new Server();
        SKSecureChannel bad = new SKSecureChannel(server.profile);
        assertEquals(-212, bad.keyFinal(server.answer(bad.keyInit(), true)));

        // The second answer on the same Server overwrites kb with keys for this channel's
        // premaster.
        SKSecureChannel ch = new SKSecureChannel(server.profile);
        assertEquals(1, ch.keyFinal(server.answer(ch.keyInit(), false)));
        byte[] once = server.seal("transfer 100".getBytes());
        assertArrayEquals("transfer 100".getBytes(), ch.decrypt(once));
        assertNull(ch.decrypt(once)); // the same record again
        // Replaying sequence 1 sets the same -217 that the tampered record below sets.
        assertEquals(-217, ch.getLastErrorCode());
        byte[] rec = server.seal("transfer 100".getBytes());
        // Byte 12 follows the five-byte header, sid length, four sid bytes and two length bytes,
        // so it is the first ciphertext byte; the record carries fresh sequence 2, so only the MAC
        // refuses it.
        rec[12] ^= 1;
        assertNull(ch.decrypt(rec));
        assertEquals(-217, ch.getLastErrorCode());
    }

    @Test public void missingProfileFileStartsTheHandshakeWithoutProfile() {
        // A path to a file that does not exist leaves the channel without a profile and -212 as
        // its last error.
        SKSecureChannel ch = new SKSecureChannel(new File(System.getProperty("java.io.tmpdir"), "no-such-profile.der").getPath());
        assertEquals(-212, ch.getLastErrorCode());
        byte[] hello = ch.keyInit(); // zero profile hash and no premaster: the server answers with its profile
        assertArrayEquals(new byte[20], Arrays.copyOfRange(hello, 32, 52));
        // The 53 bytes stop right after the length byte at offset 52.
        assertEquals(53, hello.length);
    }

    @Test public void networkFramesTokensOverTcp() throws Exception {
        byte[] payload = new SKSystemRandom().nextBytes(300);
        // Port 0 picks a free port on the loopback address, with room for one pending connection.
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread echo = new Thread(() -> { // answers [type][len16][data] with type + 1 and the same data, then closes
                try (Socket s = ss.accept()) {
                    s.setSoTimeout(5000);
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    int type = in.readUnsignedByte();
                    byte[] got = new byte[in.readUnsignedShort()];
                    in.readFully(got);
                    // type + 1 lets the test tell the reply from its own token.
                    s.getOutputStream().write(cat(b(type + 1, got.length >> 8, got.length), got));
                } catch (IOException e) { throw new UncheckedIOException(e); }
            });
            echo.start();
            SKNetwork net = new SKNetwork();
            assertEquals(0, net.netOpen("127.0.0.1", ss.getLocalPort()));
            // A read timeout keeps the test from blocking if the echo never answers.
            net.socket.setSoTimeout(10000);
            // 303 counts the type byte, two length bytes and 300 payload bytes.
            assertEquals(303, net.writeToken(payload, (byte) 5));
            assertArrayEquals(payload, net.readToken());
            // readToken keeps the received type, so the echo's 5 + 1 shows up as 6.
            assertEquals(6, net.messageType);
            echo.join(5000);
            // The echo thread has closed its socket, so the next read reaches end of stream and
            // gets null.
            assertNull(net.readToken());
            net.netClose();
        }
        int closed;
        // Opening and at once closing a listener yields a port with no listener, so netOpen there
        // returns -210.
        try (ServerSocket probe = new ServerSocket(0)) { closed = probe.getLocalPort(); }
        assertEquals(-210, new SKNetwork().netOpen("127.0.0.1", closed));
    }
}
