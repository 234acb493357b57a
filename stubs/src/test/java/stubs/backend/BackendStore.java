// Stands in for the app's backend server: its data (users, sessions, alarms, push settings, favourites, securities accounts, holdings, stocks, orders, codes, app versions, files to download, DID requests), in memory.
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.KeySpec;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/** The server's data. Not thread-safe by itself: BackendServer holds its monitor around every use. */
final class BackendStore {

    static final int MAX_PASSWORD_FAILURES = 5;
    /** What the app signs for a certificate login or info change (LoginV2Activity signs this literal). */
    static final String SIGN_SOURCE = "ServerRandom";

    static final String AUTH_OK = "OK", AUTH_NONE = "NONE";
    static final String NEGO_WAIT = "201", CONTRACT = "204";

    static final class User {
        String clntNo, email, name, nickname, phone;
        byte[] salt, passwordHash;
        boolean certified;
        String authState = AUTH_OK;
        int failures;
        boolean locked;
        String autoLoginKey;
        Push push;
        final Map<String, String> favorites = new LinkedHashMap<>(); // STK_CODE -> STK_TYPE
        final List<String[]> accounts = new ArrayList<>(); // {ACCOUNT, SECURITIES_COMPANY, SECURITIES_COMPANY_NM, STOCK_PRI_YN}
        final Map<String, Integer> holdings = new LinkedHashMap<>(); // STK_CODE -> shares held
        String certiNum; // the last certification number issued for a private order
        final List<X509Certificate> certificates = new ArrayList<>();
    }

    static final class Push {
        String deviceType, deviceToken;
        boolean notification, ad, nightAd;
    }

    static final class Session {
        String id, clntNo, mobileToken;
        long lastAccess;
        /** null while live; else the code a call with this session gets (9988 timed out, 9977 replaced). */
        String endedCode;
    }

    static final class Alarm {
        int seq;
        String clntNo, typeCode, typeName, contents, landingUrl;
        LocalDateTime date;
        boolean read;
    }

    static final class Stock {
        String code, name, market, isTongil, bqYn, secKind = "01";
        final TreeMap<LocalDate, Integer> prices = new TreeMap<>();
    }

    static final class Order {
        String orderNo, stkCode, side, owner, counterparty, status, channelUrl;
        int price, qty, negoPrice, negoQty;
        boolean isPublic;
        String message, e2eData;
        String[] negoAccount; // the requester's {ACCOUNT, SECURITIES_COMPANY, envData}
        final Set<String> papers = new LinkedHashSet<>(); // "SELLER", "BUYER"
        final Set<String> exited = new LinkedHashSet<>(); // CLNT_NOs that left the channel

        String seller() { return "SELL".equals(side) ? owner : counterparty; }
        String buyer() { return "SELL".equals(side) ? counterparty : owner; }
        boolean isParty(String clntNo) { return clntNo.equals(owner) || clntNo.equals(counterparty); }
        boolean isOpen() { return status == null || NEGO_WAIT.equals(status); }
    }

    final Map<String, User> usersByClntNo = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<Integer, Alarm> alarms = new LinkedHashMap<>();
    final Map<String, Stock> stocks = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, List<String[]>> metaCodes = new LinkedHashMap<>(); // meta_code -> {CODE, CODE_NM}
    final Map<String, String> appVersions = new LinkedHashMap<>(); // DEVICE -> END_APP_VER
    final Map<String, byte[]> files = new LinkedHashMap<>(); // file_path + "/" + sys_file_name -> content
    long sessionTimeoutMillis = 30 * 60 * 1000L;

    private final SecureRandom random = new SecureRandom();
    private final SecretKey serverKey;
    private int nextClntNo = 100001, nextAlarm = 1, nextOrder = 1;

    BackendStore() {
        byte[] key = new byte[32];
        random.nextBytes(key);
        serverKey = new SecretKeySpec(key, "AES");
        appVersions.put("AOS", "2.1.1");
        appVersions.put("IOS", "2.1.1");
    }

    // ---- users and passwords ----

    User addUser(String email, String password, String name, String nickname, String phone, boolean certified) {
        String key = normalize(email);
        if (key.isEmpty() || password == null || password.isEmpty()) throw new IllegalArgumentException("email and password needed");
        if (userByEmail(key) != null) throw new IllegalArgumentException("user exists: " + email);
        User u = new User();
        u.clntNo = "C" + (nextClntNo++);
        u.email = key;
        u.name = name;
        u.nickname = nickname;
        u.phone = phone;
        u.certified = certified;
        setPassword(u, password);
        usersByClntNo.put(u.clntNo, u);
        return u;
    }

    User userByEmail(String email) {
        String key = normalize(email);
        for (User u : usersByClntNo.values()) if (u.email.equals(key)) return u;
        return null;
    }

    User requireUser(String email) {
        User u = userByEmail(email);
        if (u == null) throw new IllegalArgumentException("no such user: " + email);
        return u;
    }

    /** A new password also unlocks the account and voids the auto-login key issued before. */
    void setPassword(User u, String password) {
        u.salt = randomBytes(16);
        u.passwordHash = hash(password, u.salt);
        u.failures = 0;
        u.locked = false;
        u.autoLoginKey = null;
    }

    boolean checkPassword(User u, String password) {
        return MessageDigest.isEqual(u.passwordHash, hash(password, u.salt));
    }

    private static byte[] hash(String password, byte[] salt) {
        try {
            KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- auto-login: privateKey is a random key kept per user, encCertiData is sealed with the server key ----

    String autoLoginKey(User u) {
        if (u.autoLoginKey == null) u.autoLoginKey = Base64.getEncoder().encodeToString(randomBytes(32));
        return u.autoLoginKey;
    }

    String sealCertiData(User u) {
        try {
            byte[] iv = randomBytes(12);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, serverKey, new GCMParameterSpec(128, iv));
            byte[] sealed = c.doFinal((u.clntNo + "\n" + u.email + "\n" + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when encCertiData was sealed by this server for u and privateKey is u's current key. */
    boolean checkAutoLogin(User u, String privateKey, String encCertiData) {
        if (u.autoLoginKey == null) return false;
        if (!MessageDigest.isEqual(u.autoLoginKey.getBytes(StandardCharsets.UTF_8), privateKey.getBytes(StandardCharsets.UTF_8))) return false;
        try {
            byte[] in = Base64.getMimeDecoder().decode(encCertiData);
            if (in.length < 13) return false;
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, serverKey, new GCMParameterSpec(128, in, 0, 12));
            String[] parts = new String(c.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8).split("\n");
            return parts.length == 3 && parts[0].equals(u.clntNo) && parts[1].equals(u.email);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return false;
        }
    }

    // ---- sessions ----

    /** A login starts a new session and ends the user's older ones (they get 9977). */
    Session newSession(User u) {
        for (Session s : sessions.values()) {
            if (s.clntNo.equals(u.clntNo) && s.endedCode == null) s.endedCode = "9977";
        }
        Session s = new Session();
        s.id = hex(randomBytes(16));
        s.clntNo = u.clntNo;
        s.mobileToken = hex(randomBytes(20));
        s.lastAccess = System.currentTimeMillis();
        sessions.put(s.id, s);
        return s;
    }

    /**
     * The live session for id (its idle clock restarted), or null with why in code[0]: 9988 none or
     * timed out, 9977 replaced. consume: an ended session, once reported, is forgotten.
     */
    Session liveSession(String id, String[] code, boolean consume) {
        Session s = id == null ? null : sessions.get(id);
        long now = System.currentTimeMillis();
        if (s != null && s.endedCode == null && now - s.lastAccess > sessionTimeoutMillis) s.endedCode = "9988";
        if (s == null || s.endedCode != null) {
            code[0] = s == null ? "9988" : s.endedCode;
            if (s != null && consume) sessions.remove(id); // told once; afterwards it is unknown (9988)
            return null;
        }
        s.lastAccess = now;
        return s;
    }

    void endSession(Session s) {
        sessions.remove(s.id);
    }

    int expireSessions(User u) {
        int n = 0;
        for (Session s : sessions.values()) {
            if (s.clntNo.equals(u.clntNo) && s.endedCode == null) {
                s.endedCode = "9988";
                n++;
            }
        }
        return n;
    }

    int liveSessionCount(User u) {
        int n = 0;
        long now = System.currentTimeMillis();
        for (Session s : sessions.values()) {
            if (s.clntNo.equals(u.clntNo) && s.endedCode == null && now - s.lastAccess <= sessionTimeoutMillis) n++;
        }
        return n;
    }

    // ---- certificates: a signature over SIGN_SOURCE names the user who registered the certificate ----

    /**
     * signData as the app sends it: opCode "1" the bare Base64 signature; otherwise
     * "$dn=<subject DN>$data=<Base64 signature>$r=<Base64 random>". Returns the matching user and
     * certificate, or null when no registered, valid certificate verifies it.
     */
    Object[] findSigner(String signData, String opCode) {
        String dn = null, data = signData;
        if (!"1".equals(opCode) && signData.contains("$data=")) {
            dn = field(signData, "dn");
            data = field(signData, "data");
        }
        byte[] sig;
        try {
            sig = Base64.getMimeDecoder().decode(data == null ? "" : data);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (sig.length == 0) return null;
        byte[] source = SIGN_SOURCE.getBytes(StandardCharsets.UTF_8);
        Object[] cms = cmsSigner(sig, source);
        if (cms != null) return cms;
        for (User u : usersByClntNo.values()) {
            for (X509Certificate cert : u.certificates) {
                if (dn != null && !sameDn(cert, dn)) continue;
                try {
                    cert.checkValidity();
                } catch (GeneralSecurityException e) {
                    continue;
                }
                if (verifies(cert.getPublicKey(), source, sig)) return new Object[]{u, cert};
            }
        }
        return null;
    }

    /** A MyPass signature: CMS SignedData over source, by one of a user's valid certificates. */
    private Object[] cmsSigner(byte[] der, byte[] source) {
        org.bouncycastle.cms.CMSSignedData cms;
        try {
            cms = new org.bouncycastle.cms.CMSSignedData(der);
        } catch (Exception e) {
            return null;
        }
        if (cms.getSignedContent() == null) return null;
        byte[] content = (byte[]) cms.getSignedContent().getContent();
        // the signed text itself, or MyPass's "$data=…$pubkey=…" form carrying it
        if (!java.util.Arrays.equals(source, content) && !SIGN_SOURCE.equals(field(new String(content, StandardCharsets.UTF_8), "data"))) return null;
        for (org.bouncycastle.cms.SignerInformation si : cms.getSignerInfos().getSigners()) {
            for (User u : usersByClntNo.values()) {
                for (X509Certificate cert : u.certificates) {
                    try {
                        cert.checkValidity();
                        if (si.verify(new org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder().build(cert))) return new Object[]{u, cert};
                    } catch (Exception e) {
                        // not this certificate
                    }
                }
            }
        }
        return null;
    }

    private static String field(String s, String name) {
        int i = s.indexOf("$" + name + "=");
        if (i < 0) return null;
        int start = i + name.length() + 2;
        int end = s.indexOf('$', start);
        return end < 0 ? s.substring(start) : s.substring(start, end);
    }

    private static boolean sameDn(X509Certificate cert, String dn) {
        X500Principal subject = cert.getSubjectX500Principal();
        try {
            if (subject.equals(new X500Principal(dn))) return true;
        } catch (IllegalArgumentException ignored) {
            // not an RFC 2253 name: compare the text below
        }
        String want = dn.replace(" ", "").toLowerCase(Locale.ROOT);
        return subject.getName(X500Principal.RFC2253).replace(" ", "").toLowerCase(Locale.ROOT).equals(want)
                || subject.getName(X500Principal.RFC1779).replace(" ", "").toLowerCase(Locale.ROOT).equals(want)
                || subject.toString().replace(" ", "").toLowerCase(Locale.ROOT).equals(want);
    }

    private static boolean verifies(PublicKey key, byte[] data, byte[] sig) {
        String[] algorithms;
        switch (key.getAlgorithm()) {
            case "RSA": algorithms = new String[]{"SHA256withRSA", "SHA1withRSA"}; break;
            case "EC": algorithms = new String[]{"SHA256withECDSA", "SHA1withECDSA"}; break;
            case "DSA": algorithms = new String[]{"SHA256withDSA", "SHA1withDSA"}; break;
            default: return false;
        }
        for (String algorithm : algorithms) {
            try {
                Signature v = Signature.getInstance(algorithm);
                v.initVerify(key);
                v.update(data);
                if (v.verify(sig)) return true;
            } catch (GeneralSecurityException ignored) {
                // a signature of another form: try the next algorithm
            }
        }
        return false;
    }

    // ---- alarms ----

    Alarm addAlarm(User u, String typeCode, String typeName, String contents, LocalDateTime date, String landingUrl) {
        Alarm a = new Alarm();
        a.seq = nextAlarm++;
        a.clntNo = u.clntNo;
        a.typeCode = typeCode;
        a.typeName = typeName;
        a.contents = contents;
        a.date = date;
        a.landingUrl = landingUrl;
        alarms.put(a.seq, a);
        return a;
    }

    /** The user's alarms, newest first (the inbox groups them by month in this order). */
    List<Alarm> alarmsOf(String clntNo) {
        List<Alarm> list = new ArrayList<>();
        for (Alarm a : alarms.values()) if (a.clntNo.equals(clntNo)) list.add(a);
        list.sort((x, y) -> x.date.equals(y.date) ? Integer.compare(y.seq, x.seq) : y.date.compareTo(x.date));
        return list;
    }

    int unreadCount(String clntNo) {
        int n = 0;
        for (Alarm a : alarms.values()) if (a.clntNo.equals(clntNo) && !a.read) n++;
        return n;
    }

    // ---- stocks and orders ----

    Stock addStock(String code, String name, String market, String isTongil, String bqYn) {
        Stock s = new Stock();
        s.code = code;
        s.name = name;
        s.market = market;
        s.isTongil = isTongil;
        s.bqYn = bqYn;
        stocks.put(code, s);
        return s;
    }

    Stock requireStock(String code) {
        Stock s = stocks.get(code);
        if (s == null) throw new IllegalArgumentException("no such stock: " + code);
        return s;
    }

    Order addOrder(User owner, String stkCode, String side, int price, int qty, boolean isPublic) {
        requireStock(stkCode);
        if (!"SELL".equals(side) && !"BUY".equals(side)) throw new IllegalArgumentException("side is SELL or BUY");
        Order o = new Order();
        o.orderNo = String.format(Locale.ROOT, "OR%08d", nextOrder++);
        o.stkCode = stkCode;
        o.side = side;
        o.owner = owner.clntNo;
        o.price = price;
        o.qty = qty;
        o.isPublic = isPublic;
        orders.put(o.orderNo, o);
        return o;
    }

    /** The member's orders (own and negotiated) as the Excel export: a CSV sheet, UTF-8 with a BOM for Excel. */
    String ordersCsv(String clntNo) {
        StringBuilder csv = new StringBuilder("\uFEFF주문번호,종목코드,종목명,구분,가격,수량,상태\r\n");
        for (Order o : orders.values()) {
            if (!o.isParty(clntNo)) continue;
            Stock s = stocks.get(o.stkCode);
            csv.append(String.join(",", o.orderNo, o.stkCode, s == null ? "" : s.name, clntNo.equals(o.seller()) ? "매도" : "매수",
                    String.valueOf(o.price), String.valueOf(o.qty), o.status == null ? "" : o.status)).append("\r\n");
        }
        return csv.toString();
    }

    Order requireOrder(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null) throw new IllegalArgumentException("no such order: " + orderNo);
        return o;
    }

    /** Lowest open sell price (MAEDOMIN) or highest open buy price (MAESUMAX); null without orders. */
    Integer bestPrice(String stkCode, String side) {
        Integer best = null;
        for (Order o : orders.values()) {
            if (!o.stkCode.equals(stkCode) || !o.side.equals(side) || !o.isOpen()) continue;
            if (best == null || ("SELL".equals(side) ? o.price < best : o.price > best)) best = o.price;
        }
        return best;
    }

    // ---- DID: a nonce per request, answered by the holder's wallet with a signed presentation ----

    static final class DidAuth {
        String nonce, type, date, seq, pairwiseDid, publicKey, name, xpirDate;
    }

    final Map<String, DidAuth> didAuths = new LinkedHashMap<>();
    private java.security.KeyPair didServiceKey;
    private int nextDidSeq = 1;

    /** The service's public key (Base64 X.509) that wallets derive their pairwise DID for. */
    String didServicePublic() {
        try {
            if (didServiceKey == null) didServiceKey = java.security.KeyPairGenerator.getInstance("EC").generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(didServiceKey.getPublic().getEncoded());
    }

    DidAuth newDidAuth(String type) {
        DidAuth a = new DidAuth();
        a.nonce = hex(randomBytes(16));
        a.type = type;
        a.date = LocalDate.now().toString().replace("-", "");
        a.seq = String.valueOf(nextDidSeq++);
        didAuths.put(a.nonce, a);
        return a;
    }

    /** Keeps the wallet's answer when its signature over nonce + pairwise DID verifies with its key. */
    boolean presentDid(String nonce, String pairwiseDid, String publicKey, String signature, String name, String xpirDate) {
        DidAuth a = didAuths.get(nonce);
        if (a == null || a.pairwiseDid != null) return false;
        try {
            PublicKey key = java.security.KeyFactory.getInstance("EC").generatePublic(
                    new java.security.spec.X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
            Signature v = Signature.getInstance("SHA256withECDSA");
            v.initVerify(key);
            v.update((nonce + pairwiseDid).getBytes(StandardCharsets.UTF_8));
            if (!v.verify(Base64.getDecoder().decode(signature))) return false;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
        a.pairwiseDid = pairwiseDid;
        a.publicKey = publicKey;
        a.name = name;
        a.xpirDate = xpirDate;
        return true;
    }

    /** The user's account with that number, or null. */
    static String[] account(User u, String account) {
        for (String[] a : u.accounts) if (a[0].equals(account)) return a;
        return null;
    }

    /** The primary account (STOCK_PRI_YN Y), else the first, else null. */
    static String[] primaryAccount(User u) {
        for (String[] a : u.accounts) if ("Y".equals(a[3])) return a;
        return u.accounts.isEmpty() ? null : u.accounts.get(0);
    }

    /** Shares held less those in the user's open sell orders. */
    int transferable(User u, String stkCode) {
        int n = u.holdings.getOrDefault(stkCode, 0);
        for (Order o : orders.values()) {
            if (o.owner.equals(u.clntNo) && o.stkCode.equals(stkCode) && "SELL".equals(o.side) && o.isOpen()) n -= o.qty;
        }
        return Math.max(n, 0);
    }

    // ---- helpers ----

    static String normalize(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
