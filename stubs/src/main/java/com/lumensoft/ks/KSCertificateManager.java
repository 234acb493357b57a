// Stand-in for com.lumensoft.ks.KSCertificateManager (certificate library, no registry serves it): the certificate store on the device.
package com.lumensoft.ks;

import android.content.Context;

import com.dalronia.securedata.SecureData;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Store: one folder per certificate under {@code <filesDir>/ks_certs/}, named by the certificate's SHA-256,
 * holding {@code cert.der} and {@code key.enc} (the password-encrypted PKCS#8 key, as received).
 */
public final class KSCertificateManager {
    static final String CERT_FILE = "cert.der";
    static final String KEY_FILE = "key.enc";

    /** libInitialize(Context) success; libInitialize() success (store already set up); failure. */
    private static final int INIT_OK = -3700, INIT_OK_ALREADY = -3701, INIT_FAILED = -1;

    private static volatile File initializedStore;

    private KSCertificateManager() {}

    static File storeDir(Context context) {
        return new File(context.getFilesDir(), "ks_certs");
    }

    /** Creates the store folder: -3700 when it is usable, -1 otherwise. */
    public static int libInitialize(Context context) {
        if (context == null) return INIT_FAILED;
        File dir = storeDir(context);
        if (!dir.isDirectory() && !dir.mkdirs()) return INIT_FAILED;
        initializedStore = dir;
        return INIT_OK;
    }

    /** -3701 when a store was set up before by libInitialize(Context) and is still there, -1 otherwise. */
    public static int libInitialize() {
        File dir = initializedStore;
        return dir != null && dir.isDirectory() ? INIT_OK_ALREADY : INIT_FAILED;
    }

    /** Removes the certificate and its key from the store: 0 on success, -1 if it was not removed. */
    public static int deleteCert(KSCertificate cert) {
        File dir = cert == null ? null : cert.dir();
        if (dir == null || !dir.isDirectory()) return -1;
        new File(dir, CERT_FILE).delete();
        new File(dir, KEY_FILE).delete();
        return dir.delete() || !dir.exists() ? 0 : -1;
    }

    /**
     * Stores a certificate with its encrypted key (replacing the same certificate). false when the bytes are not
     * an X.509 certificate and a PBES2-encrypted PKCS#8 key; IOException when writing fails.
     */
    public static boolean saveCertAndKey(byte[] cert, byte[] key, Context context) throws IOException {
        if (cert == null || key == null || context == null) return false;
        String name;
        try {
            new KSCertificate(cert, key, null);
            name = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(cert)));
        } catch (GeneralSecurityException e) {
            return false;
        }
        File dir = new File(storeDir(context), name);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        write(new File(dir, KEY_FILE), key);
        write(new File(dir, CERT_FILE), cert);
        return true;
    }

    /** true when the password decrypts the key and the key matches the certificate's public key. */
    public static boolean checkPwd(KSCertificate cert, SecureData password) {
        try {
            byte[] probe = new byte[32];
            new SecureRandom().nextBytes(probe);
            byte[] sig = KSSign.sign(cert.privateKey(password), probe);
            return KSSign.verify(cert.x509(), probe, sig);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /** The random value stored with the private key; needs the password. */
    public static byte[] getRandom(KSCertificate cert, SecureData password) throws GeneralSecurityException {
        byte[] r = cert.random(password);
        if (r == null) throw new GeneralSecurityException("the private key carries no random value");
        return r;
    }

    /** Writes through a temporary file, so a reader never sees half a file. */
    private static void write(File target, byte[] data) throws IOException {
        File tmp = new File(target.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("cannot write " + target);
        }
    }

    static byte[] read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
