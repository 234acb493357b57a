/*
 * Runs the client side of a two-message key exchange, then seals and opens records with the keys
 * it derives. keyInit builds the first message: it hashes the profile bytes and, when a profile is
 * present, RSA-encrypts a fresh 48-byte pre-master secret under them, keeping the message body as
 * handshakeTranscript. keyFinal parses the reply. Content type 2 yields the session id and six key
 * and IV values, expanded from the pre-master by an HMAC-SHA1 chain, and checks the server's MAC;
 * type 10 delivers a new profile. encrypt, encryptEx, decrypt and decryptEx need the session id,
 * keys and sequence counters that a type-2 keyFinal sets. Failures set mLastErrorCode and
 * mLastErrorString and return a negative code or null.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SKSecureChannel extends SKDefine {
    /**
     * Static, so one setting covers every channel in the process. When true, records end in padl+1
     * bytes of value padl (0..15) instead of padl bytes of value padl (1..16), decrypt accepts a
     * last byte only up to 15, and handshake and record headers carry 0x01 instead of 0x04 in
     * their third byte.
     */
    public static boolean extendedPadding = false;
    /**
     * Also static; when true, decrypt hands every record to decryptEx, the format with four-byte
     * lengths. It does not change which encrypt method runs.
     */
    public static boolean useExtendedFormat = false;
    public static int protocolVersion = 2;

    /**
     * Profile bytes handed to the RSA encryption of the pre-master secret; null until a
     * constructor or a type-10 keyFinal reply supplies them.
     */
    private byte[] profileData;
    private byte[] profileHash;
    /**
     * 48 random bytes drawn by keyInit only when a profile is present; keyFinal keys its HMAC with
     * them to derive the key block.
     */
    private byte[] preMasterSecret;

    /**
     * Body of the message keyInit built, without its 5-byte header; keyFinal hashes it ahead of
     * the server's reply, so keyInit must run before keyFinal.
     */
    private byte[] handshakeTranscript;

    /**
     * Six values cut in this order from the key block in keyFinal: 20-byte MAC keys, then 16-byte
     * IVs, then 16-byte cipher keys, one of each per direction.
     */
    private byte[] sendMacKey;
    private byte[] recvMacKey;

    private byte[] sendIv;
    private byte[] recvIv;

    private byte[] sendEncKey;
    private byte[] recvEncKey;

    /**
     * Record counters reset to 0 by keyFinal; encrypt pre-increments sendSeq so the first record
     * carries 1, and decrypt accepts only recvSeq + 1.
     */
    private int sendSeq;
    private int recvSeq;

    /**
     * Set while a type-2 keyFinal reply is parsed; every record carries it, with its length
     * written as one byte.
     */
    private byte[] sessionId;

    String profilePath = null;

    private SKSystemRandom random = null;

    /**
     * Starts without a profile, so keyInit sends an all-zero profile hash and no pre-master.
     */
    public SKSecureChannel() {
        random = new SKSystemRandom();
    }

    /**
     * Copies the caller's profile bytes, so later changes to pfData do not reach this channel.
     */
    public SKSecureChannel(byte[] pfData) {
        profileData = new byte[pfData.length];
        System.arraycopy(pfData, 0, profileData, 0, pfData.length);

        random = new SKSystemRandom();
    }

    /**
     * On any read failure the error fields are set and the channel is left as the no-argument
     * constructor leaves it, apart from profilePath.
     */
    public SKSecureChannel(String strPfPath) {
        profilePath = strPfPath;
        byte[] currProfileData = null;

        try {
            currProfileData = readProfileFile(strPfPath);
        } catch (Exception e) {
            // Without a readable profile the handshake starts as with no profile: the server then
            // sends one (keyFinal returns -100).
            mLastErrorCode = -212;
            mLastErrorString = "Cannot read profile : " + e.getMessage();
            random = new SKSystemRandom();
            return;
        }

        profileData = new byte[currProfileData.length];
        System.arraycopy(currProfileData, 0, profileData, 0, currProfileData.length);

        random = new SKSystemRandom();
    }

    /**
     * HMAC-SHA1 of msg under key, 20 bytes; the key expansion, the server check and every record
     * MAC go through here.
     */
    public byte[] getMac(byte[] key, byte[] msg) {
        return new SKSystemHashMac(SKSystemHashMac.HMAC_SHA1).getHashMac(key, msg);
    }

    /**
     * Expands prk into length bytes rounded up to a multiple of 20: A1 = HMAC(prk, info), each
     * next A = HMAC(prk, previous A), and each output block = HMAC(prk, A || info), blocks placed
     * one after another. The caller reads only the prefix it needs. length must be positive, since
     * at least one block is written.
     */
    private byte[] pseudoRandomExpand(int length, byte[] prk, byte[] info) {
        byte[] digest = null;
        byte[] output;
        int digestLen = 20;
        // Rounding up: for length 104, 104 % 20 = 4, baseLen = 16 and requireLen = 120, six
        // blocks; for length 40 baseLen is 20 and nothing is added.
        int baseLen = digestLen - (length % digestLen);
        int requireLen = length + (baseLen == digestLen ? 0 : baseLen);
        int offset = 0;

        digest = getMac(prk, info);
        output = new byte[requireLen];

        byte[] lastdata = new byte[digestLen + info.length];

        // Both parts of lastdata are rewritten each pass: the current A value, then info after it.
        for (; ; ) {
            System.arraycopy(digest, 0, lastdata, 0, digestLen);
            System.arraycopy(info, 0, lastdata, digestLen, info.length);
            System.arraycopy(getMac(prk, lastdata), 0, output, offset, digestLen);
            offset += digestLen;
            if (requireLen <= offset) {
                break;
            }
            // The next A chains on the previous A, not on the block just written.
            digest = getMac(prk, digest);
        }

        return output;
    }

    /**
     * Uses preMasterSecret, so it runs only after keyInit has drawn the 48 random bytes.
     */
    private byte[] encryptPreMaster() {
        return new SKSystemRSA().encryptWithCertificate(preMasterSecret, profileData);
    }

    /**
     * Base64 form of the reply; decoded and handled by the byte overload.
     */
    public int keyFinal(String strRecvedFinal) {
        return keyFinal(SKUtil.b642bin(strRecvedFinal));
    }

    /**
     * Handles the server reply to keyInit. Returns 1 when the session is set up and the server MAC
     * matches, -100 when the reply carries a new profile, and -212 with the error fields set
     * otherwise. The 5-byte header is type, version 0x02, one byte not checked here, and a 16-bit
     * body length.
     */
    public int keyFinal(byte[] recvedFinal) {
        clearLastError();
        int ret = 0;

        // Six bytes are needed to read the header and byte 5.
        if (recvedFinal == null || recvedFinal.length < 6) {
            ret = -212;
            mLastErrorCode = ret;
            mLastErrorString = "Invalid input length";
            return ret;
        }

        if (recvedFinal[1] != 0x02) {
            ret = -212;
            mLastErrorCode = ret;
            mLastErrorString = "Invalid version";
            return ret;
        }

        // Big-endian body length from bytes 3 and 4; only a message shorter than it declares is
        // rejected here.
        int tmplen = (recvedFinal[3] & 0xff) << 8 | (recvedFinal[4] & 0xff);
        if (tmplen + 5 > recvedFinal.length) {
            ret = -212;
            mLastErrorCode = ret;
            mLastErrorString = "Invalid input length";
            return ret;
        }

        // Byte 0 is the content type: 2 finishes the handshake, 10 delivers a profile.
        switch (recvedFinal[0]) {
            case 2: {
                // Byte 5 repeats the version; byte 7 holds the random length, so at least 8 bytes
                // are needed before it is read.
                if (recvedFinal[5] != 2) {
                    mLastErrorCode = -212;
                    mLastErrorString = "Invalid version : " + recvedFinal[5];
                    return mLastErrorCode;
                }

                if (recvedFinal.length < 8) {
                    mLastErrorCode = -212;
                    mLastErrorString = "Invalid input length";
                    return mLastErrorCode;
                }

                // index of the session id length, right after the random
                tmplen = 5 + 1 + 1 + (recvedFinal[5 + 1 + 1] & 0xff);
                tmplen += 1 + 0;
                // The length byte and everything after it must fit: session id, a three-byte
                // marker, 20 bytes that join the derivation input, and the 20-byte server digest.
                if (tmplen >= recvedFinal.length
                        || tmplen + 1 + (recvedFinal[tmplen] & 0xff) + 3 + 20 + 20 > recvedFinal.length) {
                    mLastErrorCode = -212;
                    mLastErrorString = "Invalid input length";
                    return mLastErrorCode;
                }
                sessionId = new byte[recvedFinal[tmplen] & 0xff];
                System.arraycopy(recvedFinal, tmplen + 1, sessionId, 0, sessionId.length);
                int offset = tmplen + 1 + sessionId.length;
                // Span from index 7 to the end of the session id: random length byte, random, id
                // length byte and id. For a 20-byte random and a 16-byte id: tmplen = 28, offset =
                // 45, secSidLen = 38.
                int secSidLen = offset - 7;

                // The three bytes after the session id must be 01 21 00, the same values keyInit
                // writes just before the profile hash.
                if (recvedFinal[offset] != 0x01 || recvedFinal[offset + 1] != 0x21 || recvedFinal[offset + 2] != 0x00) {
                    mLastErrorCode = -212;
                    mLastErrorString = "Invalid profile";
                    return mLastErrorCode;
                }
                offset += 3;
                // Derivation input: that random-through-session-id span followed by the 20 bytes
                // after the marker.
                byte[] digestInput = new byte[secSidLen + 20];
                System.arraycopy(recvedFinal, 7, digestInput, 0, secSidLen);
                System.arraycopy(recvedFinal, offset, digestInput, secSidLen, 20);
                offset += 20;
                byte[] servDigest = new byte[20];
                // Sized for transcript plus server body up to its final 20-byte digest; the reply
                // must end right after that digest for the copy below to fit.
                byte[] handshakeMsg = new byte[offset - 5 + handshakeTranscript.length];

                System.arraycopy(handshakeTranscript, 0, handshakeMsg, 0, handshakeTranscript.length);

                System.arraycopy(recvedFinal, 5, handshakeMsg, handshakeTranscript.length, recvedFinal.length - 20 - 5);

                // SHA-1 over both handshake messages; the server's MAC is checked against this.
                byte[] digest = sha1Hash(handshakeMsg);

                System.arraycopy(recvedFinal, offset, servDigest, 0, servDigest.length);

                // 104 bytes are needed, two 20-byte MAC keys plus four 16-byte IVs and keys; the
                // expansion key is HMAC(preMasterSecret, digestInput), and preMasterSecret is set
                // by keyInit only when a profile is present.
                byte[] keyblock = pseudoRandomExpand(20 + 20 + 16 + 16 + 16 + 16, getMac(preMasterSecret, digestInput), digestInput);

                sendMacKey = new byte[20];
                recvMacKey = new byte[20];
                sendIv = new byte[16];
                recvIv = new byte[16];
                sendEncKey = new byte[16];
                recvEncKey = new byte[16];

                // Offsets 0, 20, 40, 56, 72 and 88 in this order; bytes past 104 of the 120
                // computed are not read.
                System.arraycopy(keyblock, 0, sendMacKey, 0, 20);
                System.arraycopy(keyblock, 20, recvMacKey, 0, 20);
                System.arraycopy(keyblock, 40, sendIv, 0, 16);
                System.arraycopy(keyblock, 56, recvIv, 0, 16);
                System.arraycopy(keyblock, 72, sendEncKey, 0, 16);
                System.arraycopy(keyblock, 88, recvEncKey, 0, 16);

                // New keys restart both counters, so the first record each way carries number 1.
                sendSeq = 0;
                recvSeq = 0;

                // The server digest must equal HMAC(recvMacKey, SHA-1 of both messages). Keys and
                // session id are already stored when this check fails.
                byte[] bytServerDigest = getMac(recvMacKey, digest);

                for (int i = 0; i < bytServerDigest.length; i++) {
                    if (servDigest[i] != bytServerDigest[i]) {
                        ret = -212;
                        mLastErrorCode = ret;
                        mLastErrorString = "Invalid handshake MAC";
                        return ret;
                    }
                }

                return 1;
            }

            case 10: {
                // Byte 5 gives the length of a field skipped before the profile type byte; it is
                // added as a signed byte, and a negative offset is rejected below.
                int offset = 5 + 1 + recvedFinal[5];

                if (offset < 0 || offset + 3 > recvedFinal.length) {
                    ret = -212;
                    mLastErrorCode = ret;
                    mLastErrorString = "Invalid input length";
                    return ret;
                }

                // Only type 0x01 is taken: a 16-bit length, then the profile, which replaces
                // profileData and is hashed into profileHash.
                if (recvedFinal[offset] == 0x01) {
                    offset++;
                    tmplen = (recvedFinal[offset] & 0xff) << 8 | (recvedFinal[offset + 1] & 0xff);
                    if (tmplen > recvedFinal.length - offset - 2) {
                        ret = -212;
                        mLastErrorCode = ret;
                        mLastErrorString = "Invalid input length";
                        return ret;
                    }
                    profileData = new byte[tmplen];
                    System.arraycopy(recvedFinal, offset + 2, profileData, 0, profileData.length);

                    profileHash = sha1Hash(profileData);

                    // -100 leaves the error fields clear; with profileData now set, the next
                    // keyInit sends an encrypted pre-master.
                    ret = -100;
                    break;
                } else {
                    ret = -212;
                    mLastErrorCode = ret;
                    mLastErrorString = "Invalid new profile type";
                    return ret;
                }
            }
            default:
                ret = -212;
                mLastErrorCode = ret;
                mLastErrorString = "Invalid content type (" + recvedFinal[0] + ")";
                return ret;
        }

        return ret;
    }

    /**
     * Builds the first handshake message: a 5-byte header, a 48-byte body, then the encrypted
     * pre-master if there is one. Without a profile the message is 53 bytes.
     */
    public byte[] keyInit() {
        byte[] results = null;
        byte[] encpm = null;

        // No profile: the hash goes out as 20 zero bytes, reusing the array if it exists, and no
        // pre-master is made.
        if (profileData == null) {
            if (profileHash == null) {
                profileHash = new byte[20];
            }
            int i = 0;
            for (i = 0; i < 20; i++) {
                profileHash[i] = 0;
            }
        } else {
            profileHash = sha1Hash(profileData);
            // A fresh pre-master on every call with a profile; keyFinal derives keys from the
            // latest one.
            preMasterSecret = random.nextBytes(48);
            encpm = encryptPreMaster();
        }

        // 48 is the fixed body size: version, padding flag, random length, 20-byte random, four id
        // bytes, 20-byte hash and the one-byte encrypted length.
        int pm_len = 48;
        int cert_len = (encpm == null ? 0 : encpm.length);

        int len = pm_len + cert_len;
        results = new byte[5 + len];

        results[0 + 5] = 0x02;
        results[6] = (extendedPadding ? (byte) 0x01 : (byte) 0x04);
        int offset = 7;
        results[offset++] = 20; // random length

        // The random is kept only inside handshakeTranscript, which keyFinal hashes.
        System.arraycopy(random.nextBytes(20), 0, results, offset, 20); // send random
        offset += 20;

        results[offset++] = 0x01;
        results[offset++] = 0x01; // id_len == 1, id, user_type
        results[offset++] = 0x21;
        results[offset++] = 0x00; // 0x00 : user

        System.arraycopy(profileHash, 0, results, offset, profileHash.length);
        offset += profileHash.length;

        if (encpm != null) {
            // The encrypted pre-master length field is a single byte.
            results[offset++] = (byte) encpm.length;
            System.arraycopy(encpm, 0, results, offset, encpm.length);
            offset += encpm.length;
        } else {
            results[offset++] = 0x00; // encpm len;
        }

        // Transcript is the body only, copied before the header bytes are filled in.
        handshakeTranscript = new byte[len];
        System.arraycopy(results, 5, handshakeTranscript, 0, handshakeTranscript.length);
        // Header: type 0x01, version 0x02, padding flag, big-endian body length; for a 128-byte
        // encrypted pre-master len = 176, written as 0x00 0xB0.
        results[0] = 0x01;
        results[1] = 0x02;
        results[2] = (extendedPadding ? (byte) 0x01 : (byte) 0x04);
        results[3] = (byte) ((len >>> 8) & 0xff);
        results[4] = (byte) (len & 0xff);

        return results;
    }

    private byte[] sha1Hash(byte[] msg) {
        return new SKSystemHash("SHA1").doHash(msg);
    }

    /**
     * Reads the whole file into memory; an empty path, a missing file or zero length raise
     * IOException, which the path constructor turns into error -212.
     */
    private byte[] readProfileFile(String name) throws IOException {
        if (name == null || name.length() == 0) {
            throw new IOException("invalid path");
        }
        File f = new File(name);
        if (!f.exists()) {
            throw new IOException("no exist file");
        }
        int len = (int) f.length();
        if (len == 0) {
            throw new IOException("empty file");
        }
        byte[] res = new byte[len];

        FileInputStream fis = new FileInputStream(name);
        fis.read(res);
        fis.close();

        return res;
    }

    /**
     * Overwrites a buffer that held plaintext with random bytes; null is ignored and the generator
     * is created if absent.
     */
    private void overwriteWithRandom(byte[] info) {
        if (info == null) {
            return;
        }
        if (random == null) {
            random = new SKSystemRandom();
        }

        random.fillBytes(info);
    }

    /**
     * Seals one record in the 16-bit format. Needs keyFinal to have set the session id and send
     * keys, takes 1 to 65535 bytes, and returns header, session id, cipher text and a 20-byte
     * HMAC; bad input gives null with error -216.
     */
    public byte[] encrypt(byte[] inSec) {
        clearLastError();
        byte[] outRec = null;

        if (inSec == null || inSec.length == 0) {
            mLastErrorCode = -216;
            mLastErrorString = "Invalid Input";
            return null;
        }
        if (inSec.length >= (64 * 1024)) {
            mLastErrorCode = -216;
            mLastErrorString = "Input is too large (more than 64K)";
            return null;
        }

        int padLen = (extendedPadding ? 1 : 0);

        int secLen = inSec.length;
        int padl;
        if (extendedPadding) {
            // Extended: padl in 0..15, chosen so secLen + 6 prefix bytes + padl + 1 is a multiple
            // of 16. secLen 10: (10+7) % 16 = 1, padl = 15, plaintext 32 bytes.
            padl = (16 - (secLen + 2 + 4 + 1) % 16) % 16;
        } else {
            // Classic: padl in 1..16, never 0, so a full block is added when secLen + 6 is already
            // a multiple of 16. secLen 10 gives padl 16 and 32 bytes; secLen 5 gives padl 5 and 16
            // bytes.
            padl = 16 - (secLen + 2 + 4) % 16;
        }
        int plainlen = secLen + 2 + 4 + padl + padLen;

        int offset = 0;
        int i = 0;

        byte[] bytesec = new byte[plainlen];
        // The plaintext starts with the sequence number, incremented first, then the 16-bit data
        // length that decrypt uses to cut the data from the padding.
        bytesec[offset++] = (byte) ((++sendSeq >> 24) & 0xff);
        bytesec[offset++] = (byte) ((sendSeq >> 16) & 0xff);
        bytesec[offset++] = (byte) ((sendSeq >> 8) & 0xff);
        bytesec[offset++] = (byte) (sendSeq & 0xff);

        bytesec[offset++] = (byte) ((inSec.length >> 8) & 0xff);
        bytesec[offset++] = (byte) (inSec.length & 0xff);

        System.arraycopy(inSec, 0, bytesec, offset, inSec.length);
        offset += inSec.length;

        // Extended writes padl + 1 bytes of value padl, so the last byte is at most 15; classic
        // writes padl bytes, at most 16. decrypt checks the last byte against these limits.
        if (extendedPadding) {
            for (i = 0; i < padl + 1; i++) {
                bytesec[offset++] = (byte) padl;
            }
        } else {
            for (i = 0; i < padl; i++) {
                bytesec[offset++] = (byte) padl;
            }
        }

        byte[] outEnc = new SKSeed().CBCEncrypt(bytesec, sendEncKey, sendIv);

        // Record layout: 5-byte header, id length byte, id, 16-bit cipher length, cipher text,
        // 20-byte MAC.
        outRec = new byte[1 + 2 + 2 + 1 + sessionId.length + 2 + outEnc.length + 20];
        offset = 1 + 2 + 2;
        outRec[offset++] = (byte) sessionId.length;

        System.arraycopy(sessionId, 0, outRec, offset, sessionId.length);
        offset += sessionId.length;

        outRec[offset++] = (byte) ((outEnc.length >> 8) & 0xff);
        outRec[offset++] = (byte) (outEnc.length & 0xff);
        System.arraycopy(outEnc, 0, outRec, offset, outEnc.length);
        offset += outEnc.length;

        // The MAC covers everything from byte 5 up to itself: id length byte, id, cipher length
        // and cipher text.
        int hmacPartialLen = sessionId.length + 1 + 2 + outEnc.length;
        byte[] hmacPartial = new byte[hmacPartialLen];

        System.arraycopy(outRec, 5, hmacPartial, 0, hmacPartial.length);
        byte[] hmac = getMac(sendMacKey, hmacPartial);

        System.arraycopy(hmac, 0, outRec, offset, 20);
        offset += 20;

        outRec[0] = 0x03;
        outRec[1] = 0x02;
        outRec[2] = (extendedPadding ? (byte) 0x01 : (byte) 0x04);

        // The header length counts everything after the 5-byte header, MAC included; decrypt
        // requires it to equal inRec.length - 5.
        int len = offset - 5;
        outRec[3] = (byte) ((len >>> 8) & 0xff);
        outRec[4] = (byte) (len & 0xff);

        // The plaintext copy is wiped once the cipher text exists; inSec itself is left to the
        // caller.
        overwriteWithRandom(bytesec);

        return outRec;
    }
    
    /**
     * Same record as encrypt with 32-bit fields: header length, plaintext length and cipher length
     * take four bytes, the header is 7 bytes, and there is no 64K limit. decryptEx reads this
     * format.
     */
    public byte[] encryptEx(byte[] inSec) {
        clearLastError();
        byte[] outRec = null;

        if (inSec == null || inSec.length == 0) {
            mLastErrorCode = -216;
            mLastErrorString = "Invalid input";
            return null;
        }

        int padLen = 0;

        padLen = (extendedPadding ? 1 : 0);

        int secLen = inSec.length;
        int padl;
        if (extendedPadding) {
            // Same padding rule with an 8-byte prefix: extended secLen 10 gives (10+9) % 16 = 3,
            // padl = 13, plaintext 10+8+13+1 = 32.
            padl = (16 - (secLen + 4 + 4 + 1) % 16) % 16;
        } else {
            padl = 16 - (secLen + 4 + 4) % 16;
        }
        int plainlen = secLen + 4 + 4 + padl + padLen;

        int offset = 0;
        int i = 0;

        byte[] bytesec = new byte[plainlen];
        bytesec[offset++] = (byte) ((++sendSeq >> 24) & 0xff);
        bytesec[offset++] = (byte) ((sendSeq >> 16) & 0xff);
        bytesec[offset++] = (byte) ((sendSeq >> 8) & 0xff);
        bytesec[offset++] = (byte) (sendSeq & 0xff);

        bytesec[offset++] = (byte) ((inSec.length >> 24) & 0xff);
        bytesec[offset++] = (byte) ((inSec.length >> 16) & 0xff);
        bytesec[offset++] = (byte) ((inSec.length >> 8) & 0xff);
        bytesec[offset++] = (byte) (inSec.length & 0xff);

        System.arraycopy(inSec, 0, bytesec, offset, inSec.length);
        offset += inSec.length;

        if (extendedPadding) {
            for (i = 0; i < padl + 1; i++) {
                bytesec[offset++] = (byte) padl;
            }
        } else {
            for (i = 0; i < padl; i++) {
                bytesec[offset++] = (byte) padl;
            }
        }

        byte[] outEnc = new SKSeed().CBCEncrypt(bytesec, sendEncKey, sendIv);

        outRec = new byte[1 + 2 + 4 + 1 + sessionId.length + 4 + outEnc.length + 20];
        offset = 1 + 2 + 4;
        outRec[offset++] = (byte) sessionId.length;

        System.arraycopy(sessionId, 0, outRec, offset, sessionId.length);
        offset += sessionId.length;

        outRec[offset++] = (byte) ((outEnc.length >> 24) & 0xff);
        outRec[offset++] = (byte) ((outEnc.length >> 16) & 0xff);
        outRec[offset++] = (byte) ((outEnc.length >> 8) & 0xff);
        outRec[offset++] = (byte) (outEnc.length & 0xff);
        System.arraycopy(outEnc, 0, outRec, offset, outEnc.length);
        offset += outEnc.length;

        int hmacPartialLen = sessionId.length + 1 + 4 + outEnc.length;
        byte[] hmacPartial = new byte[hmacPartialLen];

        // The MAC starts after the 7-byte header.
        System.arraycopy(outRec, 7, hmacPartial, 0, hmacPartial.length);
        byte[] hmac = getMac(sendMacKey, hmacPartial);

        System.arraycopy(hmac, 0, outRec, offset, 20);
        offset += 20;

        outRec[0] = 0x03;
        outRec[1] = 0x02;
        outRec[2] = (extendedPadding ? (byte) 0x01 : (byte) 0x04);

        int len = offset - 7;
        outRec[3] = (byte) ((len >>> 24) & 0xff);
        outRec[4] = (byte) ((len >>> 16) & 0xff);
        outRec[5] = (byte) ((len >>> 8) & 0xff);
        outRec[6] = (byte) (len & 0xff);

        overwriteWithRandom(bytesec);
        
        return outRec;
    }

    /**
     * Always the 16-bit format; a null result from encrypt goes to SKUtil.bin2b64 as it is.
     */
    public String encryptB64(byte[] inSec) {
        byte[] output = encrypt(inSec);
        return SKUtil.bin2b64(output);
    }

    /**
     * Opens a record in encrypt's format, or hands it to decryptEx when useExtendedFormat is set,
     * and needs a completed type-2 keyFinal. Checks run as header, length, session id and MAC,
     * then decryption, padding byte, sequence and inner length; any failure returns null with
     * error -217.
     */
    public byte[] decrypt(byte[] inRec) {
        clearLastError();
        if (useExtendedFormat) {
            return decryptEx(inRec);
        }
        int offset = 0;
        if (inRec == null || inRec.length < 5) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid Input";
            return null;
        }

        if (inRec[offset++] != 0x03) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid content type";
            return null;
        }

        if (inRec[offset++] != 0x02) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid version";
            return null;
        }

        offset += 1;

        int len = (inRec[offset++] & 0xff) << 8 | (inRec[offset++] & 0xff);
        int recfrom = offset;
        // The declared length must match the array exactly and leave room for id length byte,
        // cipher length and MAC.
        if ((len + 5) != (inRec.length) || len < 1 + 2 + 20) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid message length";
            return null;
        }

        // Compared with the stored session id length before the id bytes are compared.
        byte sessionIdLen = inRec[offset++];

        if(sessionId.length != sessionIdLen){
            mLastErrorCode = -217;
            mLastErrorString = "Invalid session id length";
            return null;
        }

        if (len < 1 + sessionIdLen + 2 + 20) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid message length";
            return null;
        }

        for (int i = 0; i < sessionIdLen; i++) {
            if (inRec[offset++] != sessionId[i]) {
                mLastErrorCode = -217;
                mLastErrorString = "Invalid session id not matched";
                return null;
            }
        }

        // The MAC covers byte 5 up to the trailing 20 bytes and is checked before the cipher
        // length is used or anything is decrypted.
        int hmacPartialLen = len - 20;
        byte[] hmacPartial = new byte[hmacPartialLen];
        System.arraycopy(inRec, recfrom, hmacPartial, 0, hmacPartial.length);

        byte[] hmac = getMac(recvMacKey, hmacPartial);

        for (int j = 0; j < 20; j++) {
            if (hmac[j] != inRec[recfrom + hmacPartial.length + j]) {
                mLastErrorCode = -217;
                mLastErrorString = "Bad mac";
                return null;
            }
        }

        // The cipher length only has to fit before the MAC; any bytes between cipher text and MAC
        // are not read.
        int inEncLen = (inRec[offset++] & 0xff) << 8 | (inRec[offset++] & 0xff);
        if (inEncLen > recfrom + hmacPartialLen - offset) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid message length";
            return null;
        }
        byte[] inEnc = new byte[inEncLen];
        System.arraycopy(inRec, offset, inEnc, 0, inEnc.length);
        offset += inEnc.length;

        byte[] decSec = new SKSeed().CBCDecrypt(inEnc, recvEncKey, recvIv);

        if (decSec == null || decSec.length < 4 + 2) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid decrypted length";
            return null;
        }

        // Only the last byte is range-checked; padding is not stripped by count, since the inner
        // length below cuts out the data.
        if (extendedPadding) {
            if (decSec[decSec.length - 1] > 15) {
                mLastErrorCode = -217;
                mLastErrorString = "Invalid padding.padLen = " + decSec[decSec.length - 1];
                return null;

            }
        } else if (decSec[decSec.length - 1] > 16) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid padding.padLen = " + decSec[decSec.length - 1];
            return null;
        }

        int secoffset = 0;
        int seq = 0;

        for (int i = 0; i < 4; i++) {
            seq = (seq << 8) | (decSec[secoffset++] & 0xff);
        }

        // The peer numbers its records from 1 as encrypt does, so only the next number is taken.
        if (seq != recvSeq + 1) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid sequence number";
            return null;
        }
        // recvSeq advances before the length check below, so a record that fails that check still
        // uses up its number.
        recvSeq = seq;

        // The inner length must fit in what follows the six prefix bytes; anything after the data
        // is padding.
        int seclen = (decSec[secoffset++] & 0xff) << 8 | (decSec[secoffset++] & 0xff);

        if (seclen > decSec.length - secoffset) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid decrypted length";
            return null;
        }

        byte[] secret = new byte[seclen];

        System.arraycopy(decSec, secoffset, secret, 0, secret.length);

        // The decrypted buffer is wiped; the returned copy belongs to the caller.
        overwriteWithRandom(decSec);

        return secret;
    }
    
    /**
     * Four-byte-length counterpart of decrypt for encryptEx records: 7-byte header, body of at
     * least 25 bytes, the same order of checks and the same sequence counter.
     */
    public byte[] decryptEx(byte[] inRec) {
        clearLastError();
        int offset = 0;
        if (inRec == null || inRec.length < 7) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid input";
            return null;
        }

        if (inRec[offset++] != 0x03) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid content type";
            return null;
        }

        if (inRec[offset++] != 0x02) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid version";
            return null;
        }

        offset += 1;

        int len = ((((inRec[offset++] & 0xff) << 8 | (inRec[offset++] & 0xff)) << 8 | (inRec[offset++] & 0xff)) << 8 | (inRec[offset++] & 0xff));
        int recfrom = offset;
        // len is built from four bytes and is negative when the top bit is set; since inRec.length
        // is at least 7, a negative len never passes the equality.
        if ((len + 7) != (inRec.length) || len < 1 + 4 + 20) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid message length";
            return null;
        }

        byte sessionIdLen = inRec[offset++];

        if(sessionId.length != sessionIdLen){
            mLastErrorCode = -217;
            mLastErrorString = "Invalid session id length";
            return null;
        }

        if (len < 1 + sessionIdLen + 4 + 20) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid message length";
            return null;
        }

        for (int i = 0; i < sessionIdLen; i++) {
            if (inRec[offset++] != sessionId[i]) {
                mLastErrorCode = -217;
                mLastErrorString = "Invalid session id not matched";
                return null;
            }
        }

        int hmacPartialLen = len - 20;
        byte[] hmacPartial = new byte[hmacPartialLen];
        System.arraycopy(inRec, recfrom, hmacPartial, 0, hmacPartial.length);

        byte[] hmac = getMac(recvMacKey, hmacPartial);

        for (int j = 0; j < 20; j++) {
            if (hmac[j] != inRec[recfrom + hmacPartial.length + j]) {
                mLastErrorCode = -217;
                mLastErrorString = "Bad mac";
                return null;
            }
        }

        int inEncLen = ((((inRec[offset++] & 0xff) << 8 | (inRec[offset++] & 0xff)) << 8 | (inRec[offset++] & 0xff)) << 8 | (inRec[offset++] & 0xff));
        // Four-byte values can come out negative, so this cipher length and the inner length below
        // are both checked for that.
        if (inEncLen < 0 || inEncLen > recfrom + hmacPartialLen - offset) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid message length";
            return null;
        }
        byte[] inEnc = new byte[inEncLen];
        System.arraycopy(inRec, offset, inEnc, 0, inEnc.length);
        offset += inEnc.length;

        byte[] decSec = new SKSeed().CBCDecrypt(inEnc, recvEncKey, recvIv);

        if (decSec == null || decSec.length < 4 + 4) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid decrypted length";
            return null;
        }

        if (extendedPadding) {
            if (decSec[decSec.length - 1] > 15) {
                mLastErrorCode = -217;
                mLastErrorString = "Invalid padding. padLen = " + decSec[decSec.length - 1];
                return null;
            }
        } else if (decSec[decSec.length - 1] > 16) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid padding. padLen = " + decSec[decSec.length - 1];
            return null;
        }

        int secoffset = 0;
        int seq = 0;

        for (int i = 0; i < 4; i++) {
            seq = (seq << 8) | (decSec[secoffset++] & 0xff);
        }

        // The peer numbers its records from 1 as encrypt does, so only the next number is taken.
        if (seq != recvSeq + 1) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid sequence number";
            return null;
        }
        recvSeq = seq;

        int seclen = (((decSec[secoffset++] & 0xff) << 8 | (decSec[secoffset++] & 0xff)) << 8 | (decSec[secoffset++] & 0xff)) << 8 | (decSec[secoffset++] & 0xff);

        if (seclen < 0 || seclen > decSec.length - secoffset) {
            mLastErrorCode = -217;
            mLastErrorString = "Invalid decrypted length";
            return null;
        }

        byte[] secret = new byte[seclen];

        System.arraycopy(decSec, secoffset, secret, 0, secret.length);

        overwriteWithRandom(decSec);
        
        return secret;
    }

    /**
     * Base64 input goes through decrypt, so useExtendedFormat still selects the format.
     */
    public byte[] decryptB64(String inRec) {
        byte[] input = SKUtil.b642bin(inRec);
        return decrypt(input);
    }

    /**
     * Returns the stored array itself, not a copy; null until keyFinal has parsed a type-2 reply.
     */
    public byte[] getSid() {
        return sessionId;
    }
}
