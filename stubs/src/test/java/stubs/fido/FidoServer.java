// Stands in for the FIDO (RP) server that FIDOActivity talks to at SKFidoManager.setUrl: the request and response paths of FidoConstants (register, authenticate, simple auth, transaction confirm, deregister), checking each authenticator answer's signature against the session's challenge, over com.sun.net.httpserver.
package stubs.fido;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FidoServer {
    public static final String OK = "00000000";
    private static final String NOT_REGISTERED = "0x0000006";

    /** Registered authenticators by appid|userid: aaid, keyID, publicKey (b64url SPKI). */
    public final Map<String, JSONObject> registrations = new ConcurrentHashMap<>();
    /** Compact-sign public keys sent with simple auth, by appid|userid. */
    public final Map<String, String> compactSignKeys = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    private final HttpServer http;

    private FidoServer(HttpServer http) {
        this.http = http;
    }

    public static FidoServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        FidoServer server = new FidoServer(http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        JSONObject out;
        try {
            JSONObject in = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            out = route(ex.getRequestURI().getPath(), in);
        } catch (Exception e) {
            out = error("0x0000001", e.toString());
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("errorcode", code).put("errormessage", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject route(String path, JSONObject in) throws Exception {
        String user = in.optString("appid") + "|" + in.optString("userid");
        switch (path) {
            case "/MtsRegRequest":
                return request(user, "reg", "regrequestmsg", in);
            case "/MtsAuthRequest":
            case "/MtsSimpleAuthRequest":
            case "/MtsTCRequest":
                if (!registrations.containsKey(user)) return error(NOT_REGISTERED, "등록되지 않은 사용자입니다.");
                if (in.has("b64pk")) compactSignKeys.put(user, in.getString("b64pk"));
                return request(user, in.getString("operation"), "authrequestmsg", in);
            case "/MtsRegResponse":
            case "/MtsAuthResponse":
            case "/MtsSimpleAuthResponse":
            case "/MtsTCResponse":
                return response(in);
            case "/MtsDeRegRequest":
                JSONArray keys = in.optJSONArray("keyidlist");
                JSONObject reg = registrations.get(user);
                if (reg == null || keys == null || !reg.getString("keyID").equals(keys.getJSONObject(0).optString("b64keyid"))) {
                    return error(NOT_REGISTERED, "등록되지 않은 인증장치입니다.");
                }
                registrations.remove(user);
                return error(OK, "성공");
            default:
                return error("0x0000001", "unknown path " + path);
        }
    }

    /** A new session: a random challenge (and the transaction text) for the authenticator. */
    private JSONObject request(String user, String operation, String msgKey, JSONObject in) throws Exception {
        byte[] challenge = new byte[32];
        new SecureRandom().nextBytes(challenge);
        JSONObject msg = new JSONObject().put("op", operation).put("appID", in.optString("appid"))
                .put("username", in.optString("userid")).put("challenge", Base64.getUrlEncoder().withoutPadding().encodeToString(challenge))
                .put("content", in.optString("content"));
        JSONObject reg = registrations.get(user);
        if (reg != null) msg.put("keyID", reg.getString("keyID"));
        String session = UUID.randomUUID().toString();
        sessions.put(session, new JSONObject().put("user", user).put("msg", msg));
        return error(OK, "성공").put("sessionid", session).put(msgKey, msg.toString());
    }

    /** The authenticator's answer: signed challenge‖content, checked with the new key (reg) or the registered one. */
    private JSONObject response(JSONObject in) throws Exception {
        JSONObject session = sessions.remove(in.optString("sessionid"));
        if (session == null) return error("0x0000007", "세션이 없습니다.");
        JSONObject msg = session.getJSONObject("msg");
        String user = session.getString("user");
        boolean reg = "reg".equals(msg.getString("op"));
        JSONObject answer = new JSONObject(in.getString(reg ? "regresponsemsg" : "authresponsemsg"));
        JSONObject key = reg ? answer : registrations.get(user);
        if (key == null || !answer.getString("keyID").equals(key.getString("keyID"))) return error(NOT_REGISTERED, "등록되지 않은 인증장치입니다.");
        if (!verify(key.getString("publicKey"), signedText(msg), answer.getString("signature"))) {
            return error("0x0000004", "서명 검증에 실패하였습니다.");
        }
        if (reg) registrations.put(user, new JSONObject().put("aaid", answer.getString("aaid"))
                .put("keyID", answer.getString("keyID")).put("publicKey", answer.getString("publicKey")));
        return error(OK, "성공");
    }

    /** What the authenticator signs for a request message. */
    public static byte[] signedText(JSONObject msg) {
        return (msg.optString("challenge") + "|" + msg.optString("content")).getBytes(StandardCharsets.UTF_8);
    }

    private static boolean verify(String b64Spki, byte[] text, String b64Signature) throws Exception {
        PublicKey pub = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getUrlDecoder().decode(b64Spki)));
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initVerify(pub);
        s.update(text);
        return s.verify(Base64.getUrlDecoder().decode(b64Signature));
    }
}
