// Stands in for the app's backend server: the REST endpoints the app calls through Retrofit and its session cookie, over com.sun.net.httpserver.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sendbird.android.ChatTokens;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.backend.BackendStore.Alarm;
import stubs.backend.BackendStore.Order;
import stubs.backend.BackendStore.Push;
import stubs.backend.BackendStore.Session;
import stubs.backend.BackendStore.Stock;
import stubs.backend.BackendStore.User;

/**
 * The backend: POST JSON in, the app's Response / BMUResponse shapes out, rCode "0000" on success.
 * Calls that need a login check the session cookie set by /api/ompMobilLogin: none, unknown or timed
 * out gives rCode 9988, a session replaced by a newer login of the same user gives 9977.
 * <pre>
 * BackendServer s = BackendServer.start(0);   // 0 = a free port
 * s.addUser("a@b.c", "pw", "홍길동");
 * ... PreferenceUtils.setServerUrl(s.baseUrl()) ...
 * s.stop();
 * </pre>
 */
public final class BackendServer {

    private static final String SESSION_COOKIE = "JSESSIONID";
    public static final String DEMO_EMAIL = "demo@example.com";
    public static final String DEMO_PASSWORD = "demo1234!";

    private static final String MSG_EXPIRED = "세션이 만료되었습니다. 다시 로그인해 주세요.";
    private static final String MSG_REPLACED = "다른 기기에서 로그인하여 접속이 종료되었습니다. 다시 로그인해 주세요.";
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter REG_FORM = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm");

    private enum Auth { NONE, OPTIONAL, REQUIRED }

    private interface Handler {
        JsonObject handle(Call c) throws ApiError;
    }

    private static final class Route {
        final Auth auth;
        final Handler handler;

        Route(Auth auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** An answer with a non-"0000" rCode. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One API call: its JSON body, the caller's session and user, the cookies to set. */
    private static final class Call {
        final JsonObject body;
        Session session;
        User user;
        final List<String> cookies = new ArrayList<>();

        Call(JsonObject body) {
            this.body = body;
        }

        String str(String key) {
            JsonElement e = body.get(key);
            if (e == null || e.isJsonNull()) return null;
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String need(String key) throws ApiError {
            String v = str(key);
            if (v == null || v.trim().isEmpty()) throw new ApiError("9999", "필수 항목(" + key + ")이 없습니다.");
            return v.trim();
        }

        boolean bool(String key) {
            String v = str(key);
            return v != null && ("true".equalsIgnoreCase(v) || "Y".equalsIgnoreCase(v));
        }

        /** The customer number the app sends under key must be the logged-in user's. */
        void self(String key) throws ApiError {
            if (!need(key).equals(user.clntNo)) throw new ApiError("9990", "로그인한 회원의 요청이 아닙니다.");
        }
    }

    private final BackendStore store = new BackendStore();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);

        // account (api/login/LoginApi.kt)
        route("/api/ompMobilLogin", Auth.NONE, this::login);
        route("/api/ompExitUserModify", Auth.NONE, this::userInfoModify);
        route("/api/ompMobilLogOut", Auth.REQUIRED, this::logout);
        route("/api/selectViewMoreLst", Auth.REQUIRED, this::userInfo);
        route("/api/getOpenPassCertResult1", Auth.REQUIRED, this::certResult);
        // alarms (api/alarm/AlarmApi.kt; deleteUserAnc for the inbox's delete-read action)
        route("/api/getUserAncNotReadCnt", Auth.REQUIRED, this::alarmUnreadCount);
        route("/api/selectUserAncLst", Auth.REQUIRED, this::alarmList);
        route("/api/updateUserAnc", Auth.REQUIRED, this::alarmRead);
        route("/api/deleteUserAnc", Auth.REQUIRED, this::alarmDelete);
        // codes (api/code/CodeApi.kt)
        route("/api/getSysMetaMgmtList", Auth.NONE, this::metaCodes);
        // stocks (api/corpinfo/CorpInfoApi.kt)
        route("/api/corpSaleSearch", Auth.OPTIONAL, this::corpInfo);
        route("/api/tradeChartNewList", Auth.NONE, this::chart);
        route("/mobile/favorite/stock/insert", Auth.REQUIRED, this::favoriteInsert);
        route("/mobile/favorite/stock/delete", Auth.REQUIRED, this::favoriteDelete);
        // settings (api/settings/SettingsApi.kt)
        route("/api/naverCloudPlatform/getUserPUSH", Auth.REQUIRED, this::pushRead);
        route("/api/appUpdate", Auth.NONE, this::appVersion);
        // chat (api/chat/ChatApi.kt)
        route("/api/naverCloudPlatform/regUserPUSH", Auth.REQUIRED, this::pushRegister);
        route("/api/chat/login", Auth.REQUIRED, this::chatLogin);
        route("/api/chat/requestPaperOfSeller", Auth.REQUIRED, c -> paperRequest(c, true));
        route("/api/chat/requestPaperOfBuyer", Auth.REQUIRED, c -> paperRequest(c, false));
        route("/api/chat/exitChannel", Auth.REQUIRED, this::exitChannel);
        route("/api/main/searchMain", Auth.REQUIRED, this::searchMain);
        // DID (the v1 page's getSkdid / getSkDidInfo; the wallet posts its answer to /api/did/present)
        route("/api/getSkdid", Auth.OPTIONAL, this::didNonce);
        route("/api/getSkDidInfo", Auth.OPTIONAL, this::didInfo);
        route("/api/did/present", Auth.NONE, this::didPresent);
        // v1 orders and accounts (data/viewmodel/OrderApi.kt)
        route("/api/order/searchStock", Auth.REQUIRED, this::searchStock);
        route("/api/order/getCertiNum", Auth.REQUIRED, this::certiNum);
        route("/api/order/orderSubmitVerifi", Auth.REQUIRED, c -> accounts(c, true));
        route("/api/order/submitOrder", Auth.REQUIRED, this::submitOrder);
        route("/api/order/orderDetail", Auth.REQUIRED, this::orderDetail);
        route("/api/order/userVerification", Auth.REQUIRED, this::userVerification);
        route("/api/order/userAuthInfoVerification", Auth.REQUIRED, this::userAuthInfoVerification);
        route("/api/chat/propertiesVerifi", Auth.REQUIRED, c -> accounts(c, false));
        route("/api/chat/requestNego", Auth.REQUIRED, this::requestNego);
        route("/api/chat/getEscrow", Auth.REQUIRED, this::escrow);
    }

    private void route(String path, Auth auth, Handler handler) {
        routes.put(path, new Route(auth, handler));
    }

    // =============================================================== lifecycle

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** "http://127.0.0.1:PORT", the form of the app's server URL setting (ScreenUrl appends "/mobile/..."). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Starts the server on args[0] (default 8080) with the demo data, until the process ends. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port);
        s.seedDemo();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("backend stand-in at " + s.url() + " ; demo user " + DEMO_EMAIL + " / " + DEMO_PASSWORD);
    }

    // =============================================================== HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = path(ex);
            Route route = routes.get(path);
            if (path.equals("/api/fileDownload") || path.equals("/api/excelDownload")) {
                download(ex, path);
            } else if (route != null) {
                api(ex, path, route);
            } else {
                sendJson(ex, 404, error("9404", "없는 주소입니다: " + path));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, error("9999", "서버 오류: " + e));
        } finally {
            ex.close();
        }
    }

    /**
     * The request path with repeated slashes folded: the app's pages are server URL + "/mobile/...",
     * so a server URL ending in "/" gives "//mobile/...", which URI would read as an authority.
     */
    private static String path(HttpExchange ex) {
        String raw = ex.getRequestURI().toString();
        int cut = raw.indexOf('?');
        if (cut >= 0) raw = raw.substring(0, cut);
        cut = raw.indexOf('#');
        if (cut >= 0) raw = raw.substring(0, cut);
        try {
            return URI.create("http://host" + ("/" + raw).replaceAll("/{2,}", "/")).getPath();
        } catch (IllegalArgumentException e) {
            return raw;
        }
    }

    private void api(HttpExchange ex, String path, Route route) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            sendJson(ex, 405, error("9999", "POST만 허용됩니다."));
            return;
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JsonObject body;
        try {
            body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            sendJson(ex, 200, error("9999", "요청 형식이 올바르지 않습니다."));
            return;
        }
        Call c = new Call(body);
        JsonObject out;
        synchronized (store) {
            try {
                if (route.auth != Auth.NONE) {
                    String[] why = new String[1];
                    Session s = store.liveSession(sessionId(ex), why, route.auth == Auth.REQUIRED);
                    if (s == null && route.auth == Auth.REQUIRED) {
                        throw new ApiError(why[0], "9977".equals(why[0]) ? MSG_REPLACED : MSG_EXPIRED);
                    }
                    if (s != null) {
                        c.session = s;
                        c.user = store.usersByClntNo.get(s.clntNo);
                    }
                }
                out = route.handler.handle(c);
            } catch (ApiError e) {
                out = error(e.code, e.getMessage());
            }
        }
        for (String cookie : c.cookies) ex.getResponseHeaders().add("Set-Cookie", cookie);
        sendJson(ex, 200, out);
    }

    private static String sessionId(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith(SESSION_COOKIE + "=")) return p.substring(SESSION_COOKIE.length() + 1);
            }
        }
        return null;
    }

    private void sendJson(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", gson.toJson(json));
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("rCode", "0000");
        o.addProperty("rMsg", msg);
        return o;
    }

    private static JsonObject error(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("rCode", code);
        o.addProperty("rMsg", msg);
        return o;
    }

    /** BMUResponse: {rCode, rMsg, datas: {result?, resultCount, resultList?}}. */
    private static JsonObject bmu(String msg, JsonArray list, Integer result) {
        JsonObject o = ok(msg);
        JsonObject datas = new JsonObject();
        if (result != null) datas.addProperty("result", result);
        datas.addProperty("resultCount", list != null ? list.size() : result != null ? result : 0);
        if (list != null) datas.add("resultList", list);
        o.add("datas", datas);
        return o;
    }

    private static JsonArray one(JsonObject row) {
        JsonArray a = new JsonArray();
        a.add(row);
        return a;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    // =============================================================== account

    private JsonObject login(Call c) throws ApiError {
        String email = c.need("CLNT_CNF_NO");
        if (!"3".equals(c.str("CERTI_MTHD_TP"))) throw new ApiError("9999", "지원하지 않는 인증 방식입니다.");
        User u = store.userByEmail(email);
        if (u == null) throw new ApiError("9001", "가입되지 않은 아이디입니다. 회원가입 후 이용해 주세요.");
        String tooMany = "비밀번호를 " + BackendStore.MAX_PASSWORD_FAILURES + "회 이상 잘못 입력하였습니다. 비밀번호 찾기 후 이용해 주세요.";
        if (u.locked) throw new ApiError("9004", tooMany);
        String password = c.str("CERTI_DATA"), privateKey = c.str("privateKey"), encCertiData = c.str("encCertiData");
        if (!empty(password)) {
            if (!store.checkPassword(u, password)) {
                u.failures++;
                if (u.failures >= BackendStore.MAX_PASSWORD_FAILURES) {
                    u.locked = true;
                    throw new ApiError("9004", tooMany);
                }
                throw new ApiError("9003", "비밀번호가 일치하지 않습니다. (" + u.failures + "/" + BackendStore.MAX_PASSWORD_FAILURES + ")");
            }
        } else if (!empty(privateKey) && !empty(encCertiData)) {
            if (!store.checkAutoLogin(u, privateKey, encCertiData)) {
                throw new ApiError("9005", "자동 로그인 정보를 확인할 수 없습니다. 다시 로그인해 주세요.");
            }
        } else {
            throw new ApiError("9999", "필수 항목(CERTI_DATA)이 없습니다.");
        }
        u.failures = 0;
        if (BackendStore.AUTH_NONE.equals(u.authState)) {
            throw new ApiError("9005", "본인 확인 정보가 없는 계정입니다. 고객센터로 문의해 주세요.");
        }
        Session s = store.newSession(u);
        c.cookies.add(SESSION_COOKIE + "=" + s.id + "; Path=/; HttpOnly");
        JsonObject o = ok("로그인되었습니다.");
        o.addProperty("CLNT_NO", u.clntNo);
        o.addProperty("CNLT_NM", u.name);
        o.addProperty("MOBILE_TOCKEN", s.mobileToken);
        o.addProperty("s_VERIFICATION_ROLE", u.certified ? "Y" : "N");
        o.addProperty("privateKey", store.autoLoginKey(u));
        o.addProperty("encCertiData", store.sealCertiData(u));
        return o;
    }

    /** Member-info change: the certificate signature names the member (no session: from the login screen). */
    private JsonObject userInfoModify(Call c) throws ApiError {
        c.need("CERTI_MTHD_TP");
        Object[] signer = store.findSigner(c.need("signData"), c.str("opCode"));
        if (signer == null) throw new ApiError("9001", "인증서로 확인되는 회원이 없습니다. 회원가입 후 이용해 주세요.");
        User u = (User) signer[0];
        if (u.locked) throw new ApiError("9007", "비밀번호 오류 횟수를 초과하였습니다. 비밀번호 찾기 후 이용해 주세요.");
        if (!BackendStore.AUTH_OK.equals(u.authState)) throw new ApiError("9002", "인증 정보 갱신이 필요합니다.");
        JsonObject o = ok("인증서 확인이 완료되었습니다.");
        o.addProperty("CLNT_NO", u.clntNo);
        return o;
    }

    private JsonObject logout(Call c) throws ApiError {
        c.self("CLNT_NO");
        store.endSession(c.session);
        c.cookies.add(SESSION_COOKIE + "=; Path=/; Max-Age=0; HttpOnly");
        return ok("로그아웃되었습니다.");
    }

    private JsonObject userInfo(Call c) throws ApiError {
        c.self("CLNT_NO");
        User u = c.user;
        JsonObject row = new JsonObject();
        row.addProperty("CLNT_HANGL_NM", u.name);
        row.addProperty("CLNT_EMAIL", u.email);
        row.addProperty("CERTI_MP", u.phone);
        row.addProperty("NICKNAME", u.nickname);
        row.addProperty("CLNT_NO", u.clntNo);
        row.addProperty("CERTI_DATA", u.certified ? "Y" : "N");
        return bmu("조회되었습니다.", one(row), null);
    }

    /**
     * Certificate signature check (the pages' remote signature): a signature by one of the user's
     * certificates marks the user certified. snData, when given, is the CLNT_CNF_NO (e-mail) of the
     * member the page asked for. Answers the certificate's DN, public key and expiry (yyyyMMdd), the
     * member's name and the signature.
     */
    private JsonObject certResult(Call c) throws ApiError {
        Object[] signer = store.findSigner(c.need("signData"), c.str("opCode"));
        if (signer == null || signer[0] != c.user) throw new ApiError("9999", "서명을 확인할 수 없습니다.");
        String cnf = c.str("snData");
        if (!empty(cnf) && !BackendStore.normalize(cnf).equals(c.user.email)) {
            throw new ApiError("9999", "요청한 회원의 인증서가 아닙니다.");
        }
        X509Certificate cert = (X509Certificate) signer[1];
        c.user.certified = true;
        JsonObject o = ok("본인인증이 완료되었습니다.");
        o.addProperty("s_VERIFICATION_ROLE", "Y");
        o.addProperty("DN", cert.getSubjectX500Principal().getName());
        o.addProperty("PUBLIC_KEY", Base64.getEncoder().encodeToString(cert.getPublicKey().getEncoded()));
        o.addProperty("NAME", c.user.name);
        o.addProperty("XPIR_DATE", DateTimeFormatter.BASIC_ISO_DATE.format(cert.getNotAfter().toInstant().atZone(ZoneId.systemDefault()).toLocalDate()));
        o.addProperty("SIGN_DATA", c.str("signData"));
        return o;
    }

    // =============================================================== alarms

    private JsonObject alarmUnreadCount(Call c) throws ApiError {
        c.self("clnt_no");
        return bmu("조회되었습니다.", null, store.unreadCount(c.user.clntNo));
    }

    private JsonObject alarmList(Call c) throws ApiError {
        c.self("clientNo");
        JsonArray list = new JsonArray();
        for (Alarm a : store.alarmsOf(c.user.clntNo)) {
            JsonObject row = new JsonObject();
            row.addProperty("SEQNO", String.valueOf(a.seq));
            row.addProperty("ANC_TP_CODE", a.typeCode);
            row.addProperty("ANC_TP_NAME", a.typeName);
            row.addProperty("ANC_CNTS", a.contents);
            row.addProperty("ANC_DATE", a.date.format(DATE_TIME));
            row.addProperty("ANC_YN", a.read ? "Y" : "N");
            row.addProperty("LANDING_URL", a.landingUrl);
            row.addProperty("REG_DTTM_FORM", a.date.format(REG_FORM));
            list.add(row);
        }
        return bmu("조회되었습니다.", list, store.unreadCount(c.user.clntNo));
    }

    /** seqno: one number or a comma-separated list, all of them the user's. */
    private List<Alarm> ownAlarms(Call c, String seqnos) throws ApiError {
        List<Alarm> list = new ArrayList<>();
        for (String part : seqnos.split(",")) {
            String p = part.trim();
            if (p.isEmpty()) continue;
            Alarm a;
            try {
                a = store.alarms.get(Integer.parseInt(p));
            } catch (NumberFormatException e) {
                a = null;
            }
            if (a == null || !a.clntNo.equals(c.user.clntNo)) throw new ApiError("9998", "알림을 찾을 수 없습니다: " + p);
            list.add(a);
        }
        if (list.isEmpty()) throw new ApiError("9999", "필수 항목(seqno)이 없습니다.");
        return list;
    }

    private JsonObject alarmRead(Call c) throws ApiError {
        c.self("clientNo");
        List<Alarm> list = ownAlarms(c, c.need("seqno"));
        for (Alarm a : list) a.read = true;
        return ok(list.size() + "건 읽음 처리되었습니다.");
    }

    /** Deletes the listed alarms, or without seqno every alarm of the user already read. */
    private JsonObject alarmDelete(Call c) throws ApiError {
        c.self("clientNo");
        String seqnos = c.str("seqno");
        List<Alarm> list = new ArrayList<>();
        if (empty(seqnos)) {
            for (Alarm a : store.alarmsOf(c.user.clntNo)) if (a.read) list.add(a);
        } else {
            list = ownAlarms(c, seqnos);
        }
        for (Alarm a : list) store.alarms.remove(a.seq);
        return ok(list.size() + "건 삭제되었습니다.");
    }

    // =============================================================== codes, stocks, favourites

    private JsonObject metaCodes(Call c) throws ApiError {
        String meta = c.need("meta_code");
        JsonArray list = new JsonArray();
        for (String[] code : store.metaCodes.getOrDefault(meta, Collections.emptyList())) {
            JsonObject row = new JsonObject();
            row.addProperty("META_CODE", meta);
            row.addProperty("CODE", code[0]);
            row.addProperty("CODE_NM", code[1]);
            list.add(row);
        }
        return bmu("조회되었습니다.", list, null);
    }

    private Stock stock(String code) throws ApiError {
        Stock s = store.stocks.get(code);
        if (s == null) throw new ApiError("9998", "종목 정보가 없습니다: " + code);
        return s;
    }

    /** Price, change (won), change rate (hundredths of a percent: 523 = 5.23%), best open order prices. */
    private JsonObject corpInfo(Call c) throws ApiError {
        Stock s = stock(c.need("STK_CODE"));
        JsonObject row = new JsonObject();
        row.addProperty("STK_CODE", s.code);
        row.addProperty("STK_NM", s.name);
        row.addProperty("STOCK_TP_CODE_NM", s.market);
        if (!s.prices.isEmpty()) {
            Map.Entry<LocalDate, Integer> last = s.prices.lastEntry();
            Map.Entry<LocalDate, Integer> before = s.prices.lowerEntry(last.getKey());
            int price = last.getValue();
            int diff = before == null ? 0 : price - before.getValue();
            int rate = before == null || before.getValue() == 0 ? 0 : (int) Math.round(diff * 10000.0 / before.getValue());
            row.addProperty("STD_PRICE", price);
            row.addProperty("INC_PRICE", diff);
            row.addProperty("INC_RATE", rate);
            row.addProperty("GEN_DT", last.getKey().toString());
        }
        Integer sellMin = store.bestPrice(s.code, "SELL"), buyMax = store.bestPrice(s.code, "BUY");
        if (sellMin != null) row.addProperty("MAEDOMIN", sellMin);
        if (buyMax != null) row.addProperty("MAESUMAX", buyMax);
        row.addProperty("IS_TONGIL", s.isTongil);
        row.addProperty("BQ_YN", s.bqYn);
        row.addProperty("FAV_CORP_YN", c.user != null && c.user.favorites.containsKey(s.code) ? "Y" : "N");
        return bmu("조회되었습니다.", one(row), null);
    }

    private JsonObject chart(Call c) throws ApiError {
        Stock s = stock(c.need("stkCode"));
        JsonArray list = new JsonArray();
        for (Map.Entry<LocalDate, Integer> p : s.prices.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("GEN_DT", p.getKey().toString());
            row.addProperty("STD_PRICE", p.getValue());
            list.add(row);
        }
        return bmu("조회되었습니다.", list, null);
    }

    private JsonObject favoriteInsert(Call c) throws ApiError {
        Stock s = stock(c.need("STK_CODE"));
        String type = empty(c.str("STK_TYPE")) ? "Q" : c.str("STK_TYPE");
        if (!"Q".equals(type) && !"B".equals(type)) throw new ApiError("9999", "종목 구분이 올바르지 않습니다: " + type);
        c.user.favorites.put(s.code, type);
        return bmu("관심종목에 등록되었습니다.", null, c.user.favorites.size());
    }

    private JsonObject favoriteDelete(Call c) throws ApiError {
        String code = c.need("STK_CODE");
        if (c.user.favorites.remove(code) == null) throw new ApiError("9998", "관심종목에 없는 종목입니다: " + code);
        return bmu("관심종목에서 삭제되었습니다.", null, c.user.favorites.size());
    }

    // =============================================================== settings and push

    private JsonObject pushRead(Call c) throws ApiError {
        c.self("userId");
        Push p = c.user.push;
        JsonObject datas = new JsonObject();
        datas.addProperty("notificationAgreement", p != null && p.notification);
        datas.addProperty("adAgreement", p != null && p.ad);
        JsonObject o = ok("조회되었습니다.");
        o.add("datas", datas);
        return o;
    }

    private JsonObject appVersion(Call c) throws ApiError {
        String device = c.need("DEVICE").toUpperCase(Locale.ROOT);
        String version = store.appVersions.get(device);
        if (version == null) throw new ApiError("9998", "버전 정보가 없는 기기 구분입니다: " + device);
        JsonObject item = new JsonObject();
        item.addProperty("END_APP_VER", version);
        JsonObject datas = new JsonObject();
        datas.add("resultList", item);
        JsonObject o = ok("조회되었습니다.");
        o.add("datas", datas);
        return o;
    }

    private JsonObject pushRegister(Call c) throws ApiError {
        if (!"regUserPUSH".equals(c.str("MTYPE"))) throw new ApiError("9999", "알 수 없는 요청 유형입니다: " + c.str("MTYPE"));
        c.self("userId");
        Push p = c.user.push != null ? c.user.push : new Push();
        p.deviceType = c.need("deviceType");
        p.deviceToken = c.need("deviceToken");
        p.notification = c.bool("notificationAgreement");
        p.ad = c.bool("adAgreement");
        p.nightAd = c.bool("nightAdAgreement");
        c.user.push = p;
        return ok("푸시 정보가 등록되었습니다.");
    }

    // =============================================================== chat and deals

    private JsonObject chatLogin(Call c) throws ApiError {
        c.self("LOGIN_ID");
        if (!c.user.certified) {
            throw new ApiError("9101", "본인인증을 마친 회원만 채팅을 이용할 수 있습니다. 회원정보를 수정해 주세요.");
        }
        JsonObject o = ok("채팅 로그인되었습니다.");
        o.addProperty("ACCESS_TOKEN", ChatTokens.issue(c.user.clntNo));
        return o;
    }

    private Order dealOf(Call c) throws ApiError {
        c.self("LOGIN_ID");
        Order o = openOrder(c.need("ORDER_NO"));
        if (o.counterparty == null) throw new ApiError("9999", "협상이 진행 중인 주문이 아닙니다.");
        if (!o.isParty(c.user.clntNo)) throw new ApiError("9999", "거래 당사자가 아닙니다.");
        String channel = c.need("CHANNEL_URL");
        if (o.channelUrl == null) o.channelUrl = channel;
        else if (!o.channelUrl.equals(channel)) throw new ApiError("9999", "채널 정보가 주문과 일치하지 않습니다.");
        return o;
    }

    private JsonObject paperRequest(Call c, boolean seller) throws ApiError {
        Order o = dealOf(c);
        if (!c.user.clntNo.equals(seller ? o.seller() : o.buyer())) {
            throw new ApiError("9999", (seller ? "매도자" : "매수자") + "만 요청할 수 있습니다.");
        }
        boolean added = o.papers.add(seller ? "SELLER" : "BUYER");
        return ok(added ? (seller ? "매도" : "매수") + " 서류 요청이 접수되었습니다." : "이미 서류를 요청하였습니다.");
    }

    private JsonObject exitChannel(Call c) throws ApiError {
        Order o = dealOf(c);
        String tongil = c.str("IS_TONGIL");
        Stock s = store.stocks.get(o.stkCode);
        if (!empty(tongil) && s != null && s.isTongil != null && !s.isTongil.equals(tongil)) {
            throw new ApiError("9999", "종목 구분이 주문과 일치하지 않습니다.");
        }
        o.exited.add(c.user.clntNo);
        return ok("채팅방에서 나갔습니다.");
    }

    private JsonObject didNonce(Call c) throws ApiError {
        BackendStore.DidAuth a = store.newDidAuth(c.need("TYPE"));
        JsonObject o = ok("조회되었습니다.");
        o.addProperty("DID_NONCE", a.nonce);
        o.addProperty("DID_SVC_PUBLIC", store.didServicePublic());
        o.addProperty("DATE", a.date);
        o.addProperty("SEQ", a.seq);
        o.addProperty("TYPE", a.type);
        return o;
    }

    private JsonObject didInfo(Call c) throws ApiError {
        BackendStore.DidAuth a = store.didAuths.get(c.need("DID_NONCE"));
        if (a == null || !a.date.equals(c.str("DATE")) || !a.seq.equals(c.str("SEQ")) || !a.type.equals(c.str("TYPE"))) {
            throw new ApiError("9999", "DID 인증 요청 정보가 없습니다.");
        }
        if (a.pairwiseDid == null) throw new ApiError("9999", "DID 인증이 완료되지 않았습니다.");
        JsonObject o = ok("조회되었습니다.");
        o.addProperty("NAME", a.name);
        o.addProperty("XPIR_DATE", a.xpirDate);
        return o;
    }

    private JsonObject didPresent(Call c) throws ApiError {
        if (!store.presentDid(c.need("DID_NONCE"), c.need("PAIRWISE_DID"), c.need("PUBLIC_KEY"), c.need("SIGNATURE"),
                c.need("NAME"), c.need("XPIR_DATE"))) {
            throw new ApiError("9999", "DID 서명을 확인할 수 없습니다.");
        }
        return ok("DID 인증이 완료되었습니다.");
    }

    private JsonObject searchMain(Call c) throws ApiError {
        c.self("clnt_no");
        String me = c.user.clntNo;
        JsonArray negos = new JsonArray(), contracts = new JsonArray();
        for (Order o : store.orders.values()) {
            if (o.counterparty == null || !o.isParty(me)) continue;
            Stock s = store.stocks.get(o.stkCode);
            User other = store.usersByClntNo.get(me.equals(o.owner) ? o.counterparty : o.owner);
            JsonObject row = new JsonObject();
            row.addProperty("ORDER_NO", o.orderNo);
            row.addProperty("STOCK_TP_CODE_NM", s.market);
            row.addProperty("SEC_KIND_DTL_TP_CODE", s.secKind);
            row.addProperty("DEAL_QTY", String.format(Locale.ROOT, "%,d", o.negoQty > 0 ? o.negoQty : o.qty));
            row.addProperty("DEAL_UPRC", String.format(Locale.ROOT, "%,d", o.negoPrice > 0 ? o.negoPrice : o.price));
            row.addProperty("NEGO_REQST_CLNT_NM", other == null ? "" : other.name);
            if (BackendStore.NEGO_WAIT.equals(o.status) && me.equals(o.owner)) {
                row.addProperty("CORP_HANGL_NM", s.name);
                negos.add(row);
            } else if (!o.isOpen()) {
                row.addProperty("STK_NM", s.name);
                row.addProperty("PUBLIC_YN", o.isPublic ? "Y" : "N");
                row.addProperty("NEGO_SETT_STAT_CODE", o.status);
                contracts.add(row);
            }
        }
        JsonObject out = ok("조회되었습니다.");
        out.add("resultList_nego", negos);
        out.add("resultList_contract", contracts);
        return out;
    }

    // =============================================================== v1 orders and accounts

    private static final String INDEX_OF_CHOSEONG = "001223455667889:;<=";

    /** The initial-letter index of a name: 0 가 .. 13 하 by its first syllable's consonant, 14 a Latin letter, -1 else. */
    private static int initialIndex(String name) {
        if (empty(name)) return -1;
        char ch = name.charAt(0);
        if (ch >= 0xAC00 && ch <= 0xD7A3) return INDEX_OF_CHOSEONG.charAt((ch - 0xAC00) / 588) - '0';
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') ? 14 : -1;
    }

    /** The app's server token must be the session's. */
    private static void token(Call c) throws ApiError {
        if (!c.need("MOBILE_TOCKEN").equals(c.session.mobileToken)) throw new ApiError("9988", MSG_EXPIRED);
    }

    /** STK_TYPE P all, T unified only, F favourites; IDX an initial-letter index; SRCH_WORD part of the name or code. */
    private JsonObject searchStock(Call c) throws ApiError {
        c.self("CLNT_NO");
        String type = c.need("STK_TYPE"), idx = c.str("IDX"), word = c.str("SRCH_WORD");
        JsonArray list = new JsonArray();
        for (Stock s : store.stocks.values()) {
            if ("F".equals(type) && !c.user.favorites.containsKey(s.code)) continue;
            if ("T".equals(type) && !"Y".equals(s.isTongil)) continue;
            if (!empty(idx) && !idx.equals(String.valueOf(initialIndex(s.name)))) continue;
            if (!empty(word) && !s.name.contains(word.trim()) && !s.code.contains(word.trim())) continue;
            JsonObject row = new JsonObject();
            row.addProperty("STK_CODE", s.code);
            row.addProperty("STK_NM", s.name);
            row.addProperty("IS_TONGIL", s.isTongil);
            row.addProperty("ENTP_NO", "E" + s.code);
            row.addProperty("TRSF_ABLE_QTY", String.valueOf(store.transferable(c.user, s.code)));
            if (c.user.favorites.containsKey(s.code)) row.addProperty("FAV_CORP_NO", s.code);
            list.add(row);
        }
        return bmu("조회되었습니다.", list, null);
    }

    /** A new certification number for a private order; the order must carry the last one issued. */
    private JsonObject certiNum(Call c) throws ApiError {
        c.self("CLNT_NO");
        token(c);
        c.user.certiNum = String.format(Locale.ROOT, "%06d", new java.security.SecureRandom().nextInt(1000000));
        JsonObject o = ok("인증번호가 발급되었습니다.");
        o.addProperty("CERTI_NUM", c.user.certiNum);
        return o;
    }

    /** A verified member with a securities account (9101 / 9103 otherwise). */
    private void tradable(User u) throws ApiError {
        if (!u.certified) throw new ApiError("9101", "본인인증을 마친 회원만 거래할 수 있습니다. 회원정보를 수정해 주세요.");
        if (u.accounts.isEmpty()) throw new ApiError("9103", "등록된 증권 계좌가 없습니다. 증권 계좌를 등록해 주세요.");
    }

    /** The member's securities accounts: before an order (with the token) or a negotiation request (for its order). */
    private JsonObject accounts(Call c, boolean order) throws ApiError {
        c.self("CLNT_NO");
        if (order) token(c);
        else if (!empty(c.str("ORDER_NO"))) openOrder(c.str("ORDER_NO"));
        tradable(c.user);
        JsonArray list = new JsonArray();
        for (String[] a : c.user.accounts) {
            JsonObject row = new JsonObject();
            row.addProperty("ACCOUNT", a[0]);
            row.addProperty("SECURITIES_COMPANY", a[1]);
            row.addProperty("SECURITIES_COMPANY_NM", a[2]);
            row.addProperty("STOCK_PRI_YN", a[3]);
            list.add(row);
        }
        JsonObject o = ok("조회되었습니다.");
        o.add("resultList_stockAccnt", list);
        return o;
    }

    private static int positive(Call c, String key) throws ApiError {
        try {
            int n = Integer.parseInt(c.need(key));
            if (n > 0) return n;
        } catch (NumberFormatException ignored) {
            // not a number: the error below
        }
        throw new ApiError("9999", key + " 값이 올바르지 않습니다.");
    }

    private JsonObject submitOrder(Call c) throws ApiError {
        c.self("CLNT_NO");
        tradable(c.user);
        Object[] signer = store.findSigner(c.need("signData"), c.str("opCode"));
        if (signer == null || signer[0] != c.user) throw new ApiError("9001", "인증서로 확인되는 회원이 아닙니다. 서비스 가입 후 이용해 주세요.");
        Stock s = stock(c.need("STK_CODE"));
        String dealTp = c.need("DEAL_TP");
        if (!"10".equals(dealTp) && !"20".equals(dealTp)) throw new ApiError("9999", "매매 구분이 올바르지 않습니다.");
        int qty = positive(c, "DEAL_QTY"), price = positive(c, "DEAL_UPRC");
        boolean sell = "10".equals(dealTp);
        if (sell && qty > store.transferable(c.user, s.code)) throw new ApiError("9999", "양도 가능 수량을 초과하였습니다.");
        boolean isPublic = !"N".equals(c.str("PUBLIC_YN"));
        if (!isPublic && (c.user.certiNum == null || !c.user.certiNum.equals(c.str("CERTI_NUM")))) {
            throw new ApiError("9999", "비공개 주문 인증번호가 일치하지 않습니다.");
        }
        String e2e = c.need("E2E_DATA");
        Order o = store.addOrder(c.user, s.code, sell ? "SELL" : "BUY", price, qty, isPublic);
        o.message = c.str("MESSAGE");
        o.e2eData = e2e;
        JsonObject out = ok("주문이 등록되었습니다.");
        out.addProperty("ORDER_NO", o.orderNo);
        return out;
    }

    private Order openOrder(String orderNo) throws ApiError {
        Order o = store.orders.get(orderNo);
        if (o == null) throw new ApiError("9998", "주문 정보가 없습니다: " + orderNo);
        return o;
    }

    private JsonObject orderDetail(Call c) throws ApiError {
        Order o = openOrder(c.need("ORDER_NO"));
        if (!o.owner.equals(c.str("PBLS_CLNT_NO")) || !o.stkCode.equals(c.str("STK_CODE"))) {
            throw new ApiError("9998", "주문 정보가 일치하지 않습니다.");
        }
        Stock s = store.stocks.get(o.stkCode);
        JsonObject row = new JsonObject();
        row.addProperty("ORDER_NO", o.orderNo);
        row.addProperty("PBLS_CLNT_NO", o.owner);
        row.addProperty("STK_CODE", o.stkCode);
        row.addProperty("CORP_HANGL_NM", s.name);
        row.addProperty("STOCK_TP_CODE_NM", s.market);
        row.addProperty("IS_TONGIL", s.isTongil);
        row.addProperty("PUBLIC_YN", o.isPublic ? "Y" : "N");
        row.addProperty("DEAL_TP", "SELL".equals(o.side) ? "10" : "20");
        row.addProperty("POST_ORD_STAT_CODE", o.counterparty == null ? "0" : "1");
        row.addProperty("MESSAGE", o.message);
        row.addProperty("DEAL_QTY", o.qty);
        row.addProperty("DEAL_UPRC", o.price);
        row.addProperty("RMQTY", o.qty - o.negoQty);
        JsonObject datas = new JsonObject();
        datas.add("result", row);
        JsonObject out = ok("조회되었습니다.");
        out.add("datas", datas);
        return out;
    }

    private JsonObject userVerification(Call c) throws ApiError {
        c.self("CLNT_NO");
        token(c);
        tradable(c.user);
        return ok("확인되었습니다.");
    }

    private JsonObject userAuthInfoVerification(Call c) throws ApiError {
        c.self("CLNT_NO");
        token(c);
        Object[] signer = store.findSigner(c.need("signData"), c.str("opCode"));
        if (signer == null || signer[0] != c.user) throw new ApiError("9001", "인증서로 확인되는 회원이 아닙니다. 서비스 가입 후 이용해 주세요.");
        if (!BackendStore.AUTH_OK.equals(c.user.authState)) throw new ApiError("9002", "인증 정보 갱신이 필요합니다.");
        JsonObject o = ok("확인되었습니다.");
        o.addProperty("s_VERIFICATION_ROLE", c.user.certified ? "Y" : "N");
        return o;
    }

    /** Asks to negotiate another member's open order with one of the requester's accounts and its password (envData). */
    private JsonObject requestNego(Call c) throws ApiError {
        c.self("CLNT_NO");
        tradable(c.user);
        Order o = openOrder(c.need("ORDER_NO"));
        if (o.owner.equals(c.user.clntNo)) throw new ApiError("9999", "본인의 주문에는 협상을 요청할 수 없습니다.");
        if (o.counterparty != null || !o.isOpen()) throw new ApiError("9999", "이미 협상이 진행 중인 주문입니다.");
        Stock s = store.stocks.get(o.stkCode);
        if (!empty(c.str("IS_TONGIL")) && !c.str("IS_TONGIL").equals(s.isTongil)) throw new ApiError("9999", "종목 구분이 주문과 일치하지 않습니다.");
        String[] a = BackendStore.account(c.user, c.need("ACCOUNT"));
        if (a == null || !a[1].equals(c.str("SECURITIES_COMPANY"))) throw new ApiError("9103", "등록된 증권 계좌가 아닙니다.");
        String envData = c.need("ENV_DATA");
        o.counterparty = c.user.clntNo;
        o.negoQty = o.qty;
        o.negoPrice = o.price;
        o.status = BackendStore.NEGO_WAIT;
        o.negoAccount = new String[]{a[0], a[1], envData};
        JsonObject row = new JsonObject();
        row.addProperty("ORDER_NO", o.orderNo);
        row.addProperty("NEGO_SETT_STAT_CODE", o.status);
        row.addProperty("DEAL_TP", "SELL".equals(o.side) ? "10" : "20");
        row.addProperty("RMQTY", String.valueOf(o.qty - o.negoQty));
        JsonObject out = ok("협상 요청이 완료되었습니다.");
        out.add("resultList", one(row));
        return out;
    }

    /** Settlement of a contracted deal: amounts, fees, and the buyer's virtual account unless both use one firm. */
    private JsonObject escrow(Call c) throws ApiError {
        c.self("CLNT_NO");
        Order o = openOrder(c.need("ORDER_NO"));
        if (!o.isParty(c.user.clntNo)) throw new ApiError("9999", "거래 당사자가 아닙니다.");
        if (o.isOpen()) throw new ApiError("9999", "체결되지 않은 주문입니다.");
        String channel = c.str("CHANNEL_URL");
        if (o.channelUrl != null && !empty(channel) && !o.channelUrl.equals(channel)) throw new ApiError("9999", "채널 정보가 주문과 일치하지 않습니다.");
        Stock s = store.stocks.get(o.stkCode);
        long amount = (long) (o.negoQty > 0 ? o.negoQty : o.qty) * (o.negoPrice > 0 ? o.negoPrice : o.price);
        String[] ownerAccount = BackendStore.primaryAccount(store.usersByClntNo.get(o.owner));
        boolean sameSec = ownerAccount != null && o.negoAccount != null && ownerAccount[1].equals(o.negoAccount[1]);
        long platform = amount * 2 / 1000, sellFee = amount / 1000, buyFee = amount / 1000, escrowFee = sameSec ? 0 : amount * 5 / 10000;
        JsonObject m = new JsonObject();
        m.addProperty("POP_TITLE", s.name + " 결제 정보");
        m.addProperty("TRD_AMT", String.valueOf(amount));
        m.addProperty("TKOV_SYS_UTLFEE_RT", String.valueOf(platform));
        m.addProperty("IS_SAME_SEC", sameSec ? "Y" : "N");
        m.addProperty("TRSF_BNK_AMT", String.valueOf(amount - platform - sellFee));
        m.addProperty("TRSF_SECURITIES_FEE_AMT", String.valueOf(sellFee));
        m.addProperty("DEPOSIT_AMT", String.valueOf(amount + buyFee + escrowFee));
        m.addProperty("TKOV_SECURITIES_FEE_AMT", String.valueOf(buyFee));
        m.addProperty("TKOV_ESCRO_SMSN_AMT", String.valueOf(escrowFee));
        m.addProperty("VR_BNK_CODE_NM", "에스크로은행");
        m.addProperty("VR_ACCNT_NO", "990-" + o.orderNo.replaceAll("\\D", ""));
        m.addProperty("DEPOSIT_CLOSE_DT", LocalDate.now().plusDays(2).format(DateTimeFormatter.BASIC_ISO_DATE));
        JsonObject out = ok("조회되었습니다.");
        out.add("resultMap", m);
        return out;
    }

    // =============================================================== downloads

    /**
     * GET /api/fileDownload?file_path&sys_file_name&org_file_name: a file it holds; GET
     * /api/excelDownload: the member's orders as a CSV sheet. Both with the LOGIN_ID and MOBILE_TOCKEN
     * of the session the cookie names. A refusal is the API's JSON error with an HTTP error status.
     */
    private void download(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        byte[] bytes;
        String name;
        synchronized (store) {
            String[] why = new String[1];
            Session s = store.liveSession(sessionId(ex), why, true);
            if (s == null) {
                sendJson(ex, 401, error(why[0], "9977".equals(why[0]) ? MSG_REPLACED : MSG_EXPIRED));
                return;
            }
            if (!s.clntNo.equals(q.get("LOGIN_ID")) || !s.mobileToken.equals(q.get("MOBILE_TOCKEN"))) {
                sendJson(ex, 403, error("9990", "로그인한 회원의 요청이 아닙니다."));
                return;
            }
            if (path.equals("/api/excelDownload")) {
                name = "주문내역.csv";
                bytes = store.ordersCsv(s.clntNo).getBytes(StandardCharsets.UTF_8);
            } else {
                name = q.getOrDefault("org_file_name", "");
                bytes = store.files.get(q.get("file_path") + "/" + q.get("sys_file_name"));
                if (bytes == null) {
                    sendJson(ex, 404, error("9998", "파일이 없습니다: " + q.get("sys_file_name")));
                    return;
                }
            }
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // =============================================================== seeding and inspection (tests)

    /** Adds a member; returns its customer number (CLNT_NO, the app's userId). */
    public String addUser(String email, String password, String name, String nickname, String phone, boolean certified) {
        synchronized (store) {
            return store.addUser(email, password, name, nickname, phone, certified).clntNo;
        }
    }

    /** Adds a certified member with nickname = name and no phone number. */
    public String addUser(String email, String password, String name) {
        return addUser(email, password, name, name, "", true);
    }

    public String clntNo(String email) {
        synchronized (store) {
            return store.requireUser(email).clntNo;
        }
    }

    public void setCertified(String email, boolean certified) {
        synchronized (store) {
            store.requireUser(email).certified = certified;
        }
    }

    /** Registers a certificate of the member: a signature by its key over "ServerRandom" identifies the member. */
    public void registerCertificate(String email, X509Certificate certificate) {
        synchronized (store) {
            store.requireUser(email).certificates.add(certificate);
        }
    }

    /** Ends the member's sessions as timed out: their next call gets 9988. Returns how many. */
    public int expireSessions(String email) {
        synchronized (store) {
            return store.expireSessions(store.requireUser(email));
        }
    }

    public int liveSessions(String email) {
        synchronized (store) {
            return store.liveSessionCount(store.requireUser(email));
        }
    }

    /** ancDate "yyyy-MM-dd HH:mm:ss"; returns SEQNO. */
    public int addAlarm(String email, String typeCode, String typeName, String contents, String ancDate, String landingUrl) {
        synchronized (store) {
            return store.addAlarm(store.requireUser(email), typeCode, typeName, contents,
                    LocalDateTime.parse(ancDate, DATE_TIME), landingUrl).seq;
        }
    }

    public void setAlarmRead(int seqno, boolean read) {
        synchronized (store) {
            Alarm a = store.alarms.get(seqno);
            if (a == null) throw new IllegalArgumentException("no such alarm: " + seqno);
            a.read = read;
        }
    }

    public int alarmCount(String email) {
        synchronized (store) {
            return store.alarmsOf(store.requireUser(email).clntNo).size();
        }
    }

    public int unreadAlarmCount(String email) {
        synchronized (store) {
            return store.unreadCount(store.requireUser(email).clntNo);
        }
    }

    /** The push registration (deviceType, deviceToken, notificationAgreement, adAgreement, nightAdAgreement), or null. */
    public Map<String, Object> pushSettings(String email) {
        synchronized (store) {
            Push p = store.requireUser(email).push;
            if (p == null) return null;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("deviceType", p.deviceType);
            m.put("deviceToken", p.deviceToken);
            m.put("notificationAgreement", p.notification);
            m.put("adAgreement", p.ad);
            m.put("nightAdAgreement", p.nightAd);
            return m;
        }
    }

    /** isTongil "Y"/"N" (IS_TONGIL), bqYn as the app reads BQ_YN ("B" marks a B stock). */
    public void addStock(String code, String name, String market, String isTongil, String bqYn) {
        synchronized (store) {
            store.addStock(code, name, market, isTongil, bqYn);
        }
    }

    /** A daily closing price (chart point), date "yyyy-MM-dd"; the last one is the current price. */
    public void addPrice(String code, String date, int price) {
        synchronized (store) {
            store.requireStock(code).prices.put(LocalDate.parse(date), price);
        }
    }

    public void addFavorite(String email, String code, String stkType) {
        synchronized (store) {
            store.requireStock(code);
            store.requireUser(email).favorites.put(code, stkType);
        }
    }

    public List<String> favorites(String email) {
        synchronized (store) {
            return new ArrayList<>(store.requireUser(email).favorites.keySet());
        }
    }

    /** side "SELL" or "BUY"; returns ORDER_NO. Open orders give the quote's MAEDOMIN / MAESUMAX. */
    public String addOrder(String ownerEmail, String stkCode, String side, int price, int qty, boolean isPublic) {
        synchronized (store) {
            return store.addOrder(store.requireUser(ownerEmail), stkCode, side, price, qty, isPublic).orderNo;
        }
    }

    /** Another member asks to negotiate the order (status 201, waiting for the owner). */
    public void requestNego(String orderNo, String requesterEmail, int qty, int price) {
        synchronized (store) {
            Order o = store.requireOrder(orderNo);
            User u = store.requireUser(requesterEmail);
            if (u.clntNo.equals(o.owner)) throw new IllegalArgumentException("owner can't negotiate own order");
            o.counterparty = u.clntNo;
            o.negoQty = qty;
            o.negoPrice = price;
            o.status = BackendStore.NEGO_WAIT;
        }
    }

    /** 201 negotiating, 204 / 206 contracted, 207 settled. */
    public void setDealStatus(String orderNo, String status) {
        synchronized (store) {
            store.requireOrder(orderNo).status = status;
        }
    }

    /** The papers asked for on the deal: "SELLER", "BUYER". */
    public Set<String> paperRequests(String orderNo) {
        synchronized (store) {
            return new LinkedHashSet<>(store.requireOrder(orderNo).papers);
        }
    }

    /** The members (CLNT_NO) who left the deal's chat channel. */
    public Set<String> leftChannel(String orderNo) {
        synchronized (store) {
            return new LinkedHashSet<>(store.requireOrder(orderNo).exited);
        }
    }

    /** A file /api/fileDownload serves under file_path and sys_file_name. */
    public void addFile(String filePath, String sysFileName, byte[] content) {
        synchronized (store) {
            store.files.put(filePath + "/" + sysFileName, content.clone());
        }
    }

    /** A securities account of the member; primary marks STOCK_PRI_YN Y. */
    public void addAccount(String email, String account, String companyCode, String companyName, boolean primary) {
        synchronized (store) {
            store.requireUser(email).accounts.add(new String[]{account, companyCode, companyName, primary ? "Y" : "N"});
        }
    }

    /** Shares of the stock the member holds (what a sell may transfer). */
    public void setHolding(String email, String stkCode, int qty) {
        synchronized (store) {
            store.requireUser(email).holdings.put(stkCode, qty);
        }
    }

    /** The member's orders: ORDER_NO, STK_CODE, side, qty, price, public, message, E2E data, status; and the negotiation's requester, account and password (envData). */
    public List<Map<String, Object>> orders(String email) {
        synchronized (store) {
            String clntNo = store.requireUser(email).clntNo;
            List<Map<String, Object>> list = new ArrayList<>();
            for (Order o : store.orders.values()) {
                if (!o.isParty(clntNo)) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("ORDER_NO", o.orderNo);
                m.put("STK_CODE", o.stkCode);
                m.put("side", o.side);
                m.put("qty", o.qty);
                m.put("price", o.price);
                m.put("public", o.isPublic);
                m.put("message", o.message);
                m.put("e2eData", o.e2eData);
                m.put("status", o.status);
                m.put("requester", o.counterparty);
                m.put("negoAccount", o.negoAccount == null ? null : Arrays.asList(o.negoAccount));
                list.add(m);
            }
            return list;
        }
    }

    private void addMetaCode(String metaCode, String code, String name) {
        synchronized (store) {
            store.metaCodes.computeIfAbsent(metaCode, k -> new ArrayList<>()).add(new String[]{code, name});
        }
    }

    /** END_APP_VER for DEVICE ("AOS", "IOS"); both start at 2.1.1, the app's own version. */
    public void setAppVersion(String device, String version) {
        synchronized (store) {
            store.appVersions.put(device.toUpperCase(Locale.ROOT), version);
        }
    }

    /** The demo data of the start command: DEMO_EMAIL / DEMO_PASSWORD, a second member, stocks, prices, alarms, orders, codes. */
    public void seedDemo() {
        addUser(DEMO_EMAIL, DEMO_PASSWORD, "김데모", "데모", "010-1234-5678", true);
        addUser("buyer@example.com", "buyer1234!", "이매수", "매수왕", "010-2345-6789", true);
        addStock("123450", "한빛바이오", "비상장", "N", "N");
        addStock("234560", "누리테크", "K-OTC", "Y", "N");
        addStock("345670", "푸른에너지", "비상장", "N", "B");
        String[] codes = {"123450", "234560", "345670"};
        int[] bases = {15000, 8200, 4300};
        LocalDate today = LocalDate.now();
        for (int i = 0; i < codes.length; i++) {
            for (int d = 29; d >= 0; d--) {
                double wave = Math.sin((30 - d + i * 7) / 4.0) * 0.05 + (30 - d) * 0.002;
                addPrice(codes[i], today.minusDays(d).toString(), (int) Math.round(bases[i] * (1 + wave) / 10.0) * 10);
            }
        }
        addFavorite(DEMO_EMAIL, "123450", "Q");
        addAccount(DEMO_EMAIL, "110-123-456789", "S01", "한빛증권", true);
        setHolding(DEMO_EMAIL, "123450", 300);
        LocalDateTime now = LocalDateTime.now().withNano(0);
        addAlarm(DEMO_EMAIL, "01", "체결", "한빛바이오 100주 매도 체결", now.minusHours(2).format(DATE_TIME), "/mobile/mypage/invstMyPageMyContLstMng");
        addAlarm(DEMO_EMAIL, "02", "협상", "누리테크 협상 요청이 도착했습니다.", now.minusDays(1).format(DATE_TIME), "/mobile/mypage/invstMyPageMyNegoLstMng");
        int old = addAlarm(DEMO_EMAIL, "03", "공지", "서비스 점검 안내", now.minusMonths(1).format(DATE_TIME), "/mobile/common/mClmtCntrLst");
        setAlarmRead(old, true);
        String sell = addOrder(DEMO_EMAIL, "123450", "SELL", 15500, 100, true);
        addOrder("buyer@example.com", "123450", "BUY", 14800, 50, true);
        requestNego(sell, "buyer@example.com", 50, 15200);
        String done = addOrder(DEMO_EMAIL, "234560", "BUY", 8100, 30, false);
        requestNego(done, "buyer@example.com", 30, 8100);
        setDealStatus(done, BackendStore.CONTRACT);
        addMetaCode("SEC_KIND_DTL_TP_CODE", "01", "보통주");
        addMetaCode("SEC_KIND_DTL_TP_CODE", "02", "상환우선주");
        addMetaCode("SEC_KIND_DTL_TP_CODE", "03", "전환우선주");
    }
}
