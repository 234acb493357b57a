// Stand-in for com.lumensoft.ks.KSSign (certificate library, no registry serves it): signs with a stored certificate's key.
package com.lumensoft.ks;

import com.dalronia.securedata.SecureData;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;

public final class KSSign {
    private static final String ALGORITHM = "SHA256withRSA";

    private KSSign() {}

    /** A SHA256withRSA signature over data (raw PKCS#1 v1.5 bytes) with the certificate's key, unlocked by the password. */
    public static byte[] zenvotroSign(KSCertificate cert, byte[] data, SecureData password) throws GeneralSecurityException {
        return sign(cert.privateKey(password), data);
    }

    static byte[] sign(PrivateKey key, byte[] data) throws GeneralSecurityException {
        Signature s = Signature.getInstance(ALGORITHM);
        s.initSign(key);
        s.update(data);
        return s.sign();
    }

    static boolean verify(X509Certificate cert, byte[] data, byte[] signature) throws GeneralSecurityException {
        Signature s = Signature.getInstance(ALGORITHM);
        s.initVerify(cert.getPublicKey());
        s.update(data);
        return s.verify(signature);
    }
}
