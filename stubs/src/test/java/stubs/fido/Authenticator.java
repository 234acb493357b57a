// Stands in for the authenticator app (com.ahnlab.v3mobileplus) and its picker activity SelectAuthenticator, which FIDOActivity starts for a result: it makes (reg), uses (auth, tc, ssign) or gives up (dereg) an EC key per app and user, signing the server's challenge.
package stubs.fido;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Authenticator {
    public static final String PKG = "com.ahnlab.v3mobileplus";
    public static final String AAID = "0012#0001";
    private static final int RESULT_SUCCESS = 10;
    private static final int RESULT_FAIL = 11;

    private final Map<String, KeyPair> keys = new HashMap<>();
    private final Map<String, String> keyIds = new HashMap<>();
    /** The user cancels in the picker when true. */
    public boolean cancel;

    public static void install(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    public static boolean isFor(Intent intent) {
        return intent.getComponent() != null && PKG.equals(intent.getComponent().getPackageName());
    }

    /** The picker's activity result: its result code, and its data. */
    public Object[] onPicker(Intent request) throws Exception {
        String op = request.getStringExtra("OPERATION");
        String user = request.getStringExtra("APPID") + "|" + request.getStringExtra("USERID");
        if (cancel) return fail("0x0000002");
        if ("dereg".equals(op)) {
            if (!keys.containsKey(user)) return fail("0x0000006");
            keys.remove(user);
            return new Object[]{RESULT_SUCCESS, new Intent().putExtra("12", AAID).putExtra("13", keyIds.remove(user))};
        }
        JSONObject msg = new JSONObject(request.getStringExtra("REQMSG"));
        if ("reg".equals(op)) {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
            kpg.initialize(new ECGenParameterSpec("secp256r1"));
            keys.put(user, kpg.generateKeyPair());
            keyIds.put(user, UUID.randomUUID().toString());
        }
        KeyPair kp = keys.get(user);
        if (kp == null) return fail("0x0000006");
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(kp.getPrivate());
        s.update(FidoServer.signedText(msg));
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        JSONObject answer = new JSONObject().put("aaid", AAID).put("keyID", keyIds.get(user))
                .put("publicKey", b64.encodeToString(kp.getPublic().getEncoded())).put("signature", b64.encodeToString(s.sign()));
        return new Object[]{RESULT_SUCCESS, new Intent().putExtra("10", answer.toString())};
    }

    private static Object[] fail(String code) {
        return new Object[]{RESULT_FAIL, new Intent().putExtra("11", code)};
    }
}
