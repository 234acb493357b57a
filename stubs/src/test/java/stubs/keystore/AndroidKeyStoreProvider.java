// Stands in for the device's AndroidKeyStore (Robolectric has none): a JCA provider keeping RSA key pairs and AES keys by alias.
package stubs.keystore;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {
    static final Map<String, KeyPair> ENTRIES = new ConcurrentHashMap<>();
    static final Map<String, SecretKey> SECRETS = new ConcurrentHashMap<>();

    /** (Re)registers the provider; one left by an earlier Robolectric sandbox is removed first. */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "stand-in for the device's AndroidKeyStore");
        putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
            @Override public Object newInstance(Object p) { return new Store(); }
        });
        putService(new Service(this, "KeyPairGenerator", "RSA", Generator.class.getName(), null, null) {
            @Override public Object newInstance(Object p) { return new Generator(); }
        });
        putService(new Service(this, "KeyGenerator", "AES", AesGenerator.class.getName(), null, null) {
            @Override public Object newInstance(Object p) { return new AesGenerator(); }
        });
    }

    /** The entry's self-signed certificate, reduced to the public key the callers read from it (no signature, so verify throws). */
    static final class KeyCertificate extends Certificate {
        private final PublicKey key;
        KeyCertificate(PublicKey key) { super("X.509"); this.key = key; }
        @Override public PublicKey getPublicKey() { return key; }
        @Override public byte[] getEncoded() { return key.getEncoded(); }
        /**
         * Verification always throws in this stub, while the AndroidKeyStore's self-signed
         * certificate for a key pair can be verified with its public key.
         */
        @Override public void verify(PublicKey k) throws SignatureException { throw new SignatureException("no signature kept: cannot be verified"); }
        @Override public void verify(PublicKey k, String provider) throws SignatureException { verify(k); }
        @Override public String toString() { return key.toString(); }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public void engineLoad(InputStream in, char[] pwd) { }
        @Override public void engineStore(OutputStream out, char[] pwd) { throw new UnsupportedOperationException(); }
        @Override public boolean engineContainsAlias(String alias) { return ENTRIES.containsKey(alias) || SECRETS.containsKey(alias); }
        @Override public Key engineGetKey(String alias, char[] pwd) { KeyPair kp = ENTRIES.get(alias); return kp == null ? SECRETS.get(alias) : kp.getPrivate(); }
        @Override public Certificate engineGetCertificate(String alias) { KeyPair kp = ENTRIES.get(alias); return kp == null ? null : new KeyCertificate(kp.getPublic()); }
        /**
         * Gives null even for a key pair in this stub, unlike the AndroidKeyStore, which returns
         * the pair's certificate chain.
         */
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public void engineDeleteEntry(String alias) { ENTRIES.remove(alias); SECRETS.remove(alias); }
        /**
         * Lists only RSA key pairs, and engineSize counts only them, whereas the AndroidKeyStore
         * lists and counts AES keys too.
         */
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(new ArrayList<>(ENTRIES.keySet())); }
        @Override public int engineSize() { return ENTRIES.size(); }
        /**
         * False for an AES key in this stub, unlike the AndroidKeyStore, where secret keys are key
         * entries as well.
         */
        @Override public boolean engineIsKeyEntry(String alias) { return ENTRIES.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Importing throws in this stub, whereas the AndroidKeyStore accepts imported key and
         * certificate entries.
         */
        @Override public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String a, Certificate c) { throw new UnsupportedOperationException(); }
    }

    /** RSA pair for a KeyPairGeneratorSpec (key size 2048 unless the spec sets one), kept under its alias. */
    public static final class Generator extends KeyPairGeneratorSpi {
        private KeyPairGeneratorSpec spec;

        @Override public void initialize(int keysize, SecureRandom random) { throw new IllegalStateException("a KeyPairGeneratorSpec is needed"); }
        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // Only KeyPairGeneratorSpec is accepted in this stub; the AndroidKeyStore takes
            // KeyGenParameterSpec as well.
            if (!(params instanceof KeyPairGeneratorSpec)) throw new InvalidAlgorithmParameterException("KeyPairGeneratorSpec expected");
            spec = (KeyPairGeneratorSpec) params;
        }
        @Override public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                kpg.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                KeyPair kp = kpg.generateKeyPair();
                ENTRIES.put(spec.getKeystoreAlias(), kp);
                return kp;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** AES key for a KeyGenParameterSpec (key size 256 unless the spec sets one), kept under its alias. */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random = new SecureRandom();

        @Override protected void engineInit(SecureRandom r) { throw new IllegalStateException("a KeyGenParameterSpec is needed"); }
        @Override protected void engineInit(int keysize, SecureRandom r) { throw new IllegalStateException("a KeyGenParameterSpec is needed"); }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom r) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("KeyGenParameterSpec expected");
            spec = (KeyGenParameterSpec) params;
            if (r != null) random = r;
        }
        @Override protected SecretKey engineGenerateKey() {
            byte[] key = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 256) / 8];
            random.nextBytes(key);
            SecretKey secret = new SecretKeySpec(key, "AES");
            SECRETS.put(spec.getKeystoreAlias(), secret);
            return secret;
        }
    }
}
