// Stands in for the MyPass app, another program on the phone that the OpenPass SDK (SKCore) sends its requests to: its service (cipher session, licence check, version, UI resources, OTP) and its screen (signing, certificate pages, issuing), answering over the same E2E cipher and signing with a key and certificate of its own. Its licence check (9000) always refuses with 1201.
package stubs.mypass;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;

import com.dalronia.openpass.sksystemcrypto.SKSystemECDH;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.relay.TestCertificates;

public final class MyPassApp {
    public static final String PKG = "com.dalronia.mypass";
    public static final String VERSION = "2.3.0";
    public static final int VERSION_CODE = 23;

    /** The user's certificates in MyPass; the first that fits a request is the one the user picks. */
    public final List<TestCertificates.TestCert> certs = new ArrayList<>();
    /** Per client app: AES key‖IV to the app and from the app. */
    private final Map<String, byte[][]> sessions = new HashMap<>();
    /** Per OTP id: the client key pair made at registration. */
    private final Map<String, SKSystemECDH> otpKeys = new HashMap<>();
    private int uiVersion = 1;

    public MyPassApp() throws Exception {
        certs.add(TestCertificates.create("MyPass User", "mypass1234"));
    }

    /** Puts the app on the device's package list (Robolectric's package manager). */
    public static void install(Context context, int versionCode, boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.versionName = VERSION;
        info.setLongVersionCode(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.enabled = enabled;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    public static boolean isFor(Intent intent) {
        return intent.getComponent() != null && PKG.equals(intent.getComponent().getPackageName());
    }

    /** The service: answers through the request's result receiver. */
    public void onService(Intent request) {
        int code = request.getIntExtra("requestCode", -1);
        ResultReceiver receiver = request.getParcelableExtra("resultReceiver");
        receiver.send(code, answer(code, request.getExtras(), false));
    }

    /** The screen: its activity result for the request. */
    public Intent onScreen(Intent request) {
        return new Intent().putExtras(answer(request.getIntExtra("requestCode", -1), request.getExtras(), true));
    }

    private Bundle answer(int code, Bundle in, boolean screen) {
        Bundle out = new Bundle();
        result(out, 0, "성공");
        try {
            String client = in.getString("clientPackageName");
            switch (code) {
                case 101: session(client, in, out); return out;
                case 9000: return result(out, 1201, "라이센스 검증 실패");
                case 133: out.putString("appVersion", VERSION); return out;
                case 110: out.putString("uiResourceVersion", String.valueOf(uiVersion)); return out;
                case 102: return uiResources(in.getString("zipFilePath"), out);
            }
            byte[][] keys = sessions.get(client);
            if (keys == null) return result(out, 1108, "암호화 세션이 없습니다.");
            if (code == 226 || code == 244) return otp(code, keys, in, out);
            // everything else needs the user: the service sends the app to the screen
            if (!screen) return result(out, 1400, "MyPass 화면에서 진행합니다.");
            switch (code) {
                case 104: case 106: case 107: case 109: case 134: case 139:
                case 135: case 136: case 137: case 138: case 150: case 151:
                    return sign(code, keys, in, out);
                case 132:
                    String ref = new String(open(keys, in.getByteArray("referenceNumber")), StandardCharsets.UTF_8);
                    String authCode = new String(open(keys, in.getByteArray("authCode")), StandardCharsets.UTF_8);
                    long now = System.currentTimeMillis();
                    certs.add(TestCertificates.create(ref, authCode, new Date(now),
                            new Date(now + in.getInt("validity") * 365L * 86_400_000L)));
                    return out;
                case 111:
                    certs.add(TestCertificates.create("Imported User", "import1234"));
                    return out;
                case 112: case 113: case 114: case 115: case 116: case 117: case 118: case 119:
                case 120: case 121: case 124: case 127: case 141: case 142: case 143:
                    return certs.isEmpty() ? result(out, 1105, "인증서가 없습니다.") : out;
                case 130:
                    if (certs.isEmpty()) return result(out, 1105, "인증서가 없습니다.");
                    certs.remove(0);
                    return out;
                case 103: case 123: case 125: case 126: case 128: case 129:
                case 213: case 217: case 218: case 220: case 221: case 224: case 230: case 241: case 242: case 243:
                    // MyPass's own pages (app password, device, issue, OTP settings): done on its screen
                    return out;
                default:
                    return result(out, -1, "지원하지 않는 요청입니다.");
            }
        } catch (Exception e) {
            return result(out, -1, e.toString());
        }
    }

    private static Bundle result(Bundle out, int code, String message) {
        out.putInt("resultCode", code);
        out.putString("resultMessage", message);
        return out;
    }

    /** ECDH with the app's key; keys = SHA-256(b64(secret)‖nonce) as AES-128 key‖IV, one per direction. */
    private void session(String client, Bundle in, Bundle out) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
        kpg.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair kp = kpg.generateKeyPair();
        KeyAgreement ka = KeyAgreement.getInstance("ECDH");
        ka.init(kp.getPrivate());
        ka.doPhase(KeyFactory.getInstance("EC").generatePublic(
                new X509EncodedKeySpec(b64(in.getString("clientPublicKey")))), true);
        String secret = b64(ka.generateSecret());
        byte[] nonce = new byte[20];
        new SecureRandom().nextBytes(nonce);
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] toApp = sha.digest((secret + b64(nonce)).getBytes(StandardCharsets.UTF_8));
        byte[] fromApp = sha.digest((secret + in.getString("clientNonce")).getBytes(StandardCharsets.UTF_8));
        sessions.put(client, new byte[][]{toApp, fromApp});
        out.putString("openpassPublicKey", b64(kp.getPublic().getEncoded()));
        out.putString("openpassNonce", b64(nonce));
        out.putString("appVersion", VERSION);
    }

    private static byte[] aes(int mode, byte[] keyIv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(keyIv, 0, 16, "AES"), new IvParameterSpec(keyIv, 16, 16));
        return c.doFinal(data);
    }

    private static byte[] open(byte[][] keys, byte[] data) throws Exception {
        return aes(Cipher.DECRYPT_MODE, keys[1], data);
    }

    private static byte[] seal(byte[][] keys, byte[] data) throws Exception {
        return aes(Cipher.ENCRYPT_MODE, keys[0], data);
    }

    /**
     * CMS SignedData over the app's text with the picked certificate (the one matching subjectDn, if
     * given). Hash codes send only the text's SHA-256 and length: the signature covers that digest and
     * the content is a placeholder run ('?' 'G'... '?') of the same length that the SDK fills back in.
     */
    private Bundle sign(int code, byte[][] keys, Bundle in, Bundle out) throws Exception {
        String dn = in.getString("subjectDn");
        TestCertificates.TestCert cert = null;
        for (TestCertificates.TestCert c : certs) {
            if (dn == null || dn.isEmpty() || c.certificate.getSubjectX500Principal().getName().contains(dn)) {
                cert = c;
                break;
            }
        }
        if (cert == null) return result(out, 1105, "인증서가 없습니다.");
        byte[] content;
        DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
        if (in.containsKey("encMD")) {
            byte[] digest = b64(new String(open(keys, in.getByteArray("encMD")), StandardCharsets.UTF_8));
            content = new byte[Integer.parseInt(in.getString("dum_length"))];
            Arrays.fill(content, (byte) 'G');
            content[0] = content[content.length - 1] = '?';
            DigestCalculatorProvider real = digests;
            digests = alg -> new DigestCalculator() {
                final DigestCalculator inner = real.get(alg);
                public AlgorithmIdentifier getAlgorithmIdentifier() { return inner.getAlgorithmIdentifier(); }
                public OutputStream getOutputStream() { return OutputStream.nullOutputStream(); }
                public byte[] getDigest() { return digest; }
            };
        } else {
            content = b64(new String(open(keys, in.getByteArray("encryptedPlainText")), StandardCharsets.UTF_8));
        }
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(digests)
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(cert.keyPair.getPrivate()), cert.certificate));
        gen.addCertificate(new JcaX509CertificateHolder(cert.certificate));
        String signed = b64(gen.generate(new CMSProcessableByteArray(content), true).getEncoded());
        if (code == 137 || code == 138) signed = "$data=" + signed;
        out.putByteArray("signData", seal(keys, signed.getBytes(StandardCharsets.UTF_8)));
        out.putString("certificateData", b64(cert.certDer));
        out.putBoolean("useTrustZone", false);
        return out;
    }

    /** OTP: ECDH of a client key (made at registration, 226) with the server's key; value = HMAC-SHA256(SHA-256(secret), server random). */
    private Bundle otp(int code, byte[][] keys, Bundle in, Bundle out) throws Exception {
        byte[] encId = in.getByteArray("otpId");
        String id = encId == null ? null : new String(open(keys, encId), StandardCharsets.UTF_8);
        if (id == null && otpKeys.size() == 1) id = otpKeys.keySet().iterator().next();
        SKSystemECDH client = code == 226 ? new SKSystemECDH("secp256r1") : otpKeys.get(id);
        if (id == null || client == null) return result(out, -1, "등록된 OTP가 없습니다.");
        if (client.makeECDHWithBinPublicKey(open(keys, in.getByteArray("otpSvrPub"))) != 0) return result(out, -1, "OTP 서버 키 오류");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(b64(client.getB64HashOfECDH("SHA256")), "HmacSHA256"));
        byte[] value = mac.doFinal(open(keys, in.getByteArray("otpSvrRand")));
        if (code == 226) {
            otpKeys.put(id, client);
            out.putByteArray("otpCliPub", seal(keys, client.getBinMyPublickKey()));
        }
        out.putByteArray("otpId", seal(keys, id.getBytes(StandardCharsets.UTF_8)));
        out.putByteArray("otpValue", seal(keys, value));
        return out;
    }

    private Bundle uiResources(String zipPath, Bundle out) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            if (zip.size() == 0) return result(out, 1202, "UI 리소스가 없습니다.");
            uiVersion++;
            return out;
        } catch (Exception e) {
            return result(out, 1202, "UI 리소스가 없습니다.");
        }
    }

    static String b64(byte[] bin) {
        return Base64.encodeToString(bin, Base64.NO_WRAP);
    }

    static byte[] b64(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
