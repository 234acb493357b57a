// Stands in for the DID wallet app, another program: it answers the app's DID request intent with the intent WebMainActivity.onNewIntent reads (pairwiseDID, publicKey, clientName, signature) and hands its signed presentation to the service's server.
package stubs.did;

import android.content.Intent;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;

/**
 * A holder with one EC key and one credential (name, expiry date). For each request (extras didNonce,
 * didSvcPublic, type, callbackPackage, callbackActivity) it derives a pairwise DID for that service,
 * signs nonce + DID, posts the presentation to {serverUrl}/api/did/present and returns the answer to
 * start back in the app. The host (tests, the start) hands the app's intent over and the answer back.
 */
public final class DidWallet {

    private static final String SCHEME = "didauth";

    private final String serverUrl, name, xpirDate;
    private final KeyPair key;

    public DidWallet(String serverUrl, String name, String xpirDate) throws GeneralSecurityException {
        this.serverUrl = serverUrl;
        this.name = name;
        this.xpirDate = xpirDate;
        key = KeyPairGenerator.getInstance("EC").generateKeyPair();
    }

    public Intent answer(Intent request) throws GeneralSecurityException, IOException {
        if (request.getData() == null || !SCHEME.equals(request.getData().getScheme())) {
            throw new IllegalArgumentException("not a DID request: " + request);
        }
        String nonce = request.getStringExtra("didNonce");
        byte[] publicKey = key.getPublic().getEncoded();
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(publicKey);
        md.update(request.getStringExtra("didSvcPublic").getBytes(StandardCharsets.UTF_8));
        StringBuilder did = new StringBuilder("did:wallet:");
        for (byte b : md.digest()) did.append(String.format("%02x", b));
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(key.getPrivate());
        signer.update((nonce + did).getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        String b64Key = Base64.getEncoder().encodeToString(publicKey);

        JsonObject body = new JsonObject();
        body.addProperty("DID_NONCE", nonce);
        body.addProperty("PAIRWISE_DID", did.toString());
        body.addProperty("PUBLIC_KEY", b64Key);
        body.addProperty("SIGNATURE", signature);
        body.addProperty("NAME", name);
        body.addProperty("XPIR_DATE", xpirDate);
        post("/api/did/present", body.toString());

        return new Intent()
                .setClassName(request.getStringExtra("callbackPackage"), request.getStringExtra("callbackActivity"))
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("pairwiseDID", did.toString())
                .putExtra("publicKey", b64Key)
                .putExtra("clientName", name)
                .putExtra("signature", signature);
    }

    private void post(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (!answer.contains("\"0000\"")) throw new IOException("server refused the presentation: " + answer);
        } finally {
            c.disconnect();
        }
    }
}
