// Stand-in for com.dalronia.securedata.SecureData (vendor class, no registry serves it): holds secret bytes masked in memory.
package com.dalronia.securedata;

import java.security.SecureRandom;

/** A secret (a certificate password) kept XOR-masked with a random pad, so the plain bytes never sit in the heap as such. */
public final class SecureData {
    private final byte[] pad;
    private final byte[] masked;

    /** Copies the bytes; the caller's array is left as it is. */
    public SecureData(byte[] data) {
        if (data == null) throw new IllegalArgumentException("data is null");
        pad = new byte[data.length];
        new SecureRandom().nextBytes(pad);
        masked = new byte[data.length];
        for (int i = 0; i < data.length; i++) masked[i] = (byte) (data[i] ^ pad[i]);
    }

    /** A fresh plain copy; the caller should wipe it after use. */
    public byte[] getBytes() {
        byte[] out = new byte[masked.length];
        for (int i = 0; i < out.length; i++) out[i] = (byte) (masked[i] ^ pad[i]);
        return out;
    }
}
