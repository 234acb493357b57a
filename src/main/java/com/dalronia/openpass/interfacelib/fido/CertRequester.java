/*
 * Sends certificate, signing, OTP and license requests to an external service through intents
 * built by SKCore, and turns the service's replies into calls on the static callback slots in
 * SKCallback. Each request method clears those slots, registers its own callback, fills a Bundle
 * (sensitive values go through SKAppE2E.encrypt) and starts a service or activity.
 * handleCallbackResult later chooses the legacy handler handleResult or the JSON path by which
 * slot is set. State carries across that round trip: stored intents are relaunched when a reply
 * carries code 1400, pendingSignData holds the bytes behind a hash signature, and prCode records a
 * remapped request code. Local signing creates an RSA key on a worker thread and hands the
 * finished bundle back through the handler.
 */
package com.dalronia.openpass.interfacelib.fido;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalronia.openpass.interfacelib.CertInfo;
import com.dalronia.openpass.interfacelib.SKCallback;
import com.dalronia.openpass.interfacelib.SKConstant;
import com.dalronia.openpass.interfacelib.SKResult;
import com.dalronia.openpass.sksystemcrypto.SKAppE2E;
import com.dalronia.openpass.sksystemcrypto.SKSystemHash;
import com.dalronia.openpass.sksystemcrypto.SKSystemRSA;
import com.dalronia.openpass.sksystemcrypto.SKUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the state for one request at a time. A new request overwrites the stored
 * intents, pendingSignData and the callback slots, so a reply is matched only against the most
 * recent request of its kind.
 */
public class CertRequester {

    private static String LOG_TAG = "[MyPass]SKCert";

    /**
     * Set together with prCode when requestAuth remaps a fingerprint request. Both return to the
     * sentinel -100 when handleResult restores the code.
     */
    public static int lastPrCode = -100;
    /**
     * Holds the caller's real fingerprint request code while the service is shown the detail page
     * instead. The value -100 means no remapping is pending, and handleResult checks for that
     * value.
     */
    public static int prCode = -100;

    /**
     * Key pair used for local signing and by signWithRsa. It is created by initKeyPair or replaced
     * by a fresh 2048-bit key on each local sign request, and deleteKeyPair removes it from the
     * key store and clears the field.
     */
    private SKSystemRSA rsa = null;

    /**
     * One-element list holding the bytes that were hashed for a hash-sign request.
     * processSignResult copies them back into the returned signature data. Each sign request
     * resets it to null before a new value is stored.
     */
    private ArrayList<byte[]> pendingSignData = null;

    /**
     * Intent from the last requestAuth call. It is kept so handleResult can rewrite its request
     * code and relaunch it as an activity when the reply code is 1400.
     */
    private Intent policyIntent;

    /**
     * Intent that is launched as an activity for JSON requests. The local-sign handler path sets
     * it as well.
     */
    private Intent transIntent;

    /**
     * Intent from requestReferenceCode, relaunched by handleResult on reply code 1400.
     */
    private Intent referenceIntent;

    /**
     * Intent shared by both OTP requests. Only the later of the two is kept, so an OTP relaunch
     * always uses the most recent OTP request.
     */
    private Intent otpIntent;

    /**
     * Sign intent that was sent as a service call. handleResult reopens it as an activity when a
     * sign reply carries code 1400.
     */
    private Intent localSignIntent;

    /**
     * Message type for requestSign's local-sign path. The handler sends this intent as a service
     * call.
     */
    private final int msgSign = 1;

    /**
     * Message type for dispatchJsonRequest's local-sign path. The handler opens this intent as an
     * activity.
     */
    private final int msgSignLocal = 2;

    /**
     * Context used for toasts, for creating the key-store RSA key and for signWithRsa.
     */
    private Context context;

    /**
     * Handler built without a Looper, so it binds to the Looper of the thread that constructs this
     * object. Worker threads post finished bundles here so intents are started from that thread.
     * msg.arg1 carries the request code and msg.obj carries the Bundle.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == msgSign || msg.what == msgSignLocal) {

                Bundle bundle = (Bundle) msg.obj;

                // The intent is built here rather than on the worker thread, so the bundle is
                // complete before the intent is built.
                Intent intent = SKCore.getInstance()
                        .buildRequestIntent(bundle, msg.arg1);

                // Both stored intents are cleared first, so a later 1400 relaunch can only use the
                // intent chosen by this message.
                transIntent = null;

                localSignIntent = null;

                // arg2 set to zero means the worker thread finished its preparation. Any other
                // value reports a key-pair failure to the sign callback with code -1, using the
                // request code stored in the intent.
                if (msg.arg2 == 0) {
                    if (msg.what == msgSign) {

                        localSignIntent = intent;

                        SKCore.getInstance().startServiceIntent(localSignIntent);

                    } else {
                        transIntent = intent;
                        SKCore.getInstance().startTransActivity(transIntent,
                                msg.arg1);
                    }
                } else {
                    // The worker threads shown here always send arg2 set to 0. This branch is
                    // reached only if some other sender posts a nonzero value.
                    if (SKCallback.signCallback != null) {
                        SKCallback.signCallback.onResult(
                                intent.getExtras().getInt("requestCode"),
                                -1,
                                "일회용 키쌍 생성 중 오류가 발생하였습니다.",
                                null, "", false);
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run afterwards. That method
            // does nothing in a plain Handler.
            return false;
        }
    });

    /**
     * Package-private constructor. Instances are expected to be created by code in this package,
     * such as SKCore.
     */
    CertRequester(Context context) {
        this.context = context;
    }

    // finds a toBeFind byte followed by up to count - 1 fillIn bytes and another toBeFind byte
    private int findRepeatedPattern(byte[] data, byte toBeFind, byte fillIn, int count) {
        // nFind stays -1 and is the result when no match is found.
        int cursor = 0;
        int nFind = -1;

        // Data shorter than count is rejected outright. For example, a 3-byte array with count 4
        // returns -1 without scanning.
        if (data == null || data.length == 0 || data.length < count) {
            return -1;
        }

        // Scans for a toBeFind byte and then checks for a closing toBeFind after the fill run. For
        // example, data {5,T,F,F,T} with count 4 returns 1. Two adjacent toBeFind bytes also
        // match, because the fill run may be empty.
        for (cursor = 0; cursor < data.length; cursor++) {
            if (data[cursor] == toBeFind) {
                int startIdx = cursor;
                int end = cursor + 1;
                int pos = 1;

                // pos counts the opening byte, so at most count - 1 fill bytes are skipped before
                // the closing byte is checked.
                while (data[end] == fillIn && pos < count) {
                    end++;
                    pos++;
                }

                // The returned index is the opening marker, not the first fill byte.
                // processSignResult overwrites starting from that index.
                if (data[end] == toBeFind) {
                    return startIdx;
                }

                // On a failed match, the scan continues just after the last byte that was
                // inspected instead of rechecking the bytes inside the run.
                cursor = end;
            }
        }

        return nFind;
    }

    // find text in the data
    private int indexOfBytes(byte[] data, byte[] toBeFind) {
        int index = 0;
        int nFind = -1;

        if (data == null || toBeFind == null || data.length == 0 || toBeFind.length == 0) {
            return -1;
        }

        if (data.length < toBeFind.length) {
            return -1;
        }

        for (index = 0; index < data.length; index++) {
            if (data[index] == toBeFind[0]) {
                int cursor = index;
                int pos = 0;
                int next;
                int matched;

                while (true) {
                    next = cursor + 1;
                    byte current = data[cursor];
                    matched = pos + 1;
                    if (current != toBeFind[pos]) {
                        break;
                    }
                    cursor = next;
                    pos = matched;
                }

                if (matched == toBeFind.length) {
                    return index;
                }

                index = next;
            }
        }

        return nFind;
    }

    /**
     * Creates a key object only when none is held, so repeated calls keep the same key. Returns 0
     * in every case.
     */
    int initKeyPair(Context context) {
        if (rsa == null) {
            rsa = new SKSystemRSA();
        }
        return 0;
    }

    /**
     * Reads one value from a '$'-separated list of name=value pairs. For example,
     * "$data=QUI=$pubkey=XYZ" with param "data" gives "QUI=". A null, empty or unmatched input
     * gives null, and so does an empty value such as "data=".
     */
    String extractParam(String orgString, String param) {
        if (orgString == null) {
            return null;
        }
        if (TextUtils.isEmpty(orgString)) {
            return null;
        }
        // A leading '$' produces an empty first segment, which can never contain "param=" and is
        // skipped.
        String[] splitLines = orgString.split("\\$");
        for (String str : splitLines) {
            // This is a substring test, so the first segment that contains "param=" anywhere wins,
            // even when the name is only the tail of a longer name.
            if (str.contains(param + "=")) {
                // The value is cut at the first '=' in the segment, so later '=' characters, such
                // as base64 padding, stay in the value.
                int findPos = str.indexOf("=");
                if (findPos >= 0 && findPos + 1 < str.length()) {
                    return str.substring(findPos + 1);
                } else {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Returns "policy@companyId@appId", using the ids held by SKCore. If either id is null, it
     * logs that init() has to be called first and returns null.
     */
    String getAuthString(String policy, boolean useSsp) {
        String companyId = SKCore.getInstance().getCompanyId();
        String appId = SKCore.getInstance().getAppId();
        if (companyId != null && appId != null) {
            return buildAuthString(companyId, appId, policy, useSsp);
        }
        Log.e(LOG_TAG, "라이선스가 로딩되지 않았습니다. init()을 먼저 호출하십시오.");
        return null;
    }

    private CertInfo parseCertInfo(Map<String, Object> certInfoMap) {
        return new CertInfo(certInfoMap.get("policy").toString(),

                certInfoMap.get("issuerCn").toString(),

                certInfoMap.get("issuerDn").toString(),

                certInfoMap.get("subjectDn").toString(),

                certInfoMap.get("version").toString(),

                certInfoMap.get("serialNumberInt").toString(),

                certInfoMap.get("signatureAlgorithm").toString(),

                ("Y".equals(certInfoMap.get("isExpired"))),

                Integer.parseInt(certInfoMap.get("lastAuthType").toString()),

                ("Y".equals(certInfoMap.get("passwordYn"))),

                ("Y".equals(certInfoMap.get("pinYn"))),

                ("Y".equals(certInfoMap.get("fingerYn"))));
    }

    /**
     * Without SSP, the company id is replaced by "0". For example, policy "P1", app "A9" and
     * useSsp false give "P1@0@A9".
     */
    private String buildAuthString(String companyId, String appId, String policy,
            boolean useSsp) {

        if (!useSsp) {
            companyId = "0";
        }
        return policy + "@" + companyId + "@" + appId;
    }

    private Vector<CertInfo> toVector(List<CertInfo> list) {
        return new Vector<CertInfo>(list);
    }

    /**
     * Fills the sign bundle for requestSign. Hash codes send only an encrypted base64 SHA-256
     * digest, under "encMD". Other codes send encrypted base64 text of the data, wrapped with the
     * public key when rsa is given, under "encryptedPlainText".
     */
    private void putSignData(Bundle params, int requestCode, byte[] originText, SKSystemRSA rsa) {
        byte[] binSignText = originText;
        if (rsa != null) {
            binSignText = wrapWithPublicKey(rsa, originText);
        }

        // The hash branch digests and queues originText itself. Only the else branch uses
        // binSignText.
        if (isHashSignCode(requestCode)) {// 해쉬사인
            params.putString("dum_data", "G");
            // dum_length is the length of the original bytes. For example, a 300-byte input sends
            // "300" while the digest is always 32 bytes.
            params.putString("dum_length", String.valueOf(originText.length));
            byte[] binOriginText = originText;
            // The queued bytes are what processSignResult writes back over the placeholder in the
            // returned signature.
            pendingSignData = new ArrayList<>(1);
            pendingSignData.add(binOriginText);

            // The digest is base64-encoded and then encrypted, matching the text form used in the
            // else branch.
            byte[] binSignHashData = sha256(binOriginText);
            binOriginText = SKUtil.bin2b64(binSignHashData).getBytes();
            params.putByteArray("encMD", SKAppE2E.getInstance().encrypt(binOriginText));
        } else {
            byte[] encBase64Data = SKAppE2E.getInstance()
                    .encrypt(SKUtil.bin2b64(binSignText).getBytes());

            params.putByteArray("encryptedPlainText", encBase64Data);
        }
    }

    /**
     * The four hash codes whose results come back with a placeholder in place of the signed data.
     * handleResult and handleCallbackResult pass these results through processSignResult.
     */
    private static boolean isAuthSignCode(int requestCode) {
        return (requestCode == SKConstant.REQUEST_CODE_SIGN_HASH_ZENVOTRO
                || requestCode == SKConstant.REQUEST_CODE_SIGN_HASH_CMS
                || requestCode == SKConstant.REQUEST_CODE_RANDOM_HASH_ZENVOTRO
                || requestCode == SKConstant.REQUEST_CODE_RANDOM_HASH_CMS);
    }

    /**
     * Sends the whole JSON request as one value. The chain is JSON text, bytes, base64,
     * URL-encoded UTF-8, E2E encryption, then base64 into "parameters". handleCallbackResult
     * undoes the same steps on the reply. On failure it reports -1 to the callback and returns
     * false so the caller stops.
     */
    private boolean encryptParameters(Bundle params, JSONObject json, int requestCode,
            SKCallback.SKResultCallback callback) {
        try {
            // getBytes uses the platform default charset. The later URL decode on the reply uses
            // UTF-8.
            byte[] binData = json.toString().getBytes();
            String encodedStr = URLEncoder.encode(SKUtil.bin2b64(binData), "UTF-8");
            byte[] encrypted = SKAppE2E.getInstance().encrypt(encodedStr.getBytes());
            params.putString("parameters", SKUtil.bin2b64(encrypted));

            return true;
        } catch (UnsupportedEncodingException e1) {
            String errorText = "parameter encoding failed: " + e1.toString();
            Log.e(LOG_TAG, errorText);
            callback.onResult(new SKResult(requestCode, -1, errorText));
        } catch (Exception e1) {
            String errorText = "unexpected error: " + e1.toString();
            Log.e(LOG_TAG, errorText);
            callback.onResult(new SKResult(requestCode, -1, errorText));
        }

        return false;
    }

    /**
     * Rewrites json in place before encryptParameters runs. The "data" field must be base64. A
     * missing field or any other exception is reported as RESULT_CODE_ERROR_PARAM, and false is
     * returned.
     */
    private boolean prepareSignParams(Bundle params, JSONObject json, int requestCode,
            SKSystemRSA localSignRsa, SKCallback.SKResultCallback callback) {
        try {
            // json.getString throws when "data" is absent. That exception lands in the catch
            // below, not in the caller.
            byte[] binPlainText = SKUtil.b642bin(json.getString("data"));

            byte[] finalData = binPlainText;
            // When a key is given, the bytes become "$data=...$pubkey=..." before hashing or
            // re-encoding. The service therefore receives the public key with the data.
            if (localSignRsa != null) {
                finalData = wrapWithPublicKey(localSignRsa, binPlainText);
            }

            // Hash codes queue the bytes that are hashed, wrapped with the public key when
            // localSignRsa is set, and replace data with their digest. Other codes re-encode the
            // same bytes, wrapped or plain.
            if (isHashSignCode(requestCode)) {
                pendingSignData = new ArrayList<>(1);
                pendingSignData.add(finalData);
                if (!putDataHash(json, finalData))
                    return false;
            } else {
                json.put("data", SKUtil.bin2b64(finalData));
            }

            // Returns whatever encryptParameters returns, so a false result has already been
            // reported to the callback.
            return encryptParameters(params, json, requestCode, callback);
        } catch (Exception e1) {
            String errorText = "sign param error." + e1.toString();
            Log.e(LOG_TAG, errorText);
            // The callback receives a fixed parameter-error message. The exception text goes only
            // to the log.
            callback.onResult(new SKResult(requestCode, SKConstant.RESULT_CODE_ERROR_PARAM, "파라미터 오류"));
        }
        return false;
    }

    /**
     * Adds the hash-sign fields to json: dum_data "G", dum_length as the number of hashed bytes,
     * and data as the base64 SHA-256 digest. It returns false only if building the hash or the
     * JSON fails.
     */
    private boolean putDataHash(JSONObject json, byte[] binPlainText) {
        try {
            byte[] binSignHashData = sha256(binPlainText);

            // JSONObject.put returns the same object, so all three fields land on json.
            json.put("dum_data", "G").put("dum_length", binPlainText.length)
                    .put("data", SKUtil.bin2b64(binSignHashData));
        } catch (Exception e) {
            Log.e(LOG_TAG, "cannot create hash sign");
            return false;
        }
        return true;
    }

    /**
     * Builds "$data=" + binData + "$pubkey=" + base64(public key). With a 32-byte input and an
     * L-byte base64 key, the result is 6 + 32 + 8 + L bytes.
     */
    private byte[] wrapWithPublicKey(SKSystemRSA rsa, byte[] binData) {
        byte[] startMark = "$data=".getBytes();
        byte[] keyMark = "$pubkey=".getBytes();
        byte[] publicKey;

        publicKey = SKUtil.bin2b64(rsa.getBinPublicKey()).getBytes();

        // The buffer is sized exactly from the four parts, and each arraycopy advances pos by the
        // length of the part it just copied.
        byte[] allData = new byte[startMark.length + binData.length +
                keyMark.length + publicKey.length];

        int pos = 0;
        System.arraycopy(startMark, 0, allData, pos, startMark.length);
        pos += startMark.length;

        System.arraycopy(binData, 0, allData, pos, binData.length);
        pos += binData.length;

        System.arraycopy(keyMark, 0, allData, pos, keyMark.length);
        pos += keyMark.length;

        System.arraycopy(publicKey, 0, allData, pos, publicKey.length);

        return allData;

    }

    /**
     * Puts the caller's original bytes back into a returned signature. It base64-decodes the
     * signature text, finds the placeholder pattern, overwrites it with pendingSignData's first
     * entry and re-encodes the result. A missing pattern, empty text or any exception, including
     * no queued data, gives null.
     */
    private byte[] processSignResult(byte[] allResultData, int requestCode) {

        // Only the two random-hash codes return a '$'-separated parameter string. For them only
        // the "data=" value is processed, and the rest of the string is kept.
        boolean replaceNeeded = (requestCode == SKConstant.REQUEST_CODE_RANDOM_HASH_ZENVOTRO ||
                requestCode == SKConstant.REQUEST_CODE_RANDOM_HASH_CMS);

        try {
            String plainSignData;
            // For random-hash codes a missing "data=" value makes plainSignData null, which the
            // isEmpty check below turns into a null return.
            if (replaceNeeded) {
                plainSignData = extractParam(new String(allResultData), "data");
            } else {
                plainSignData = new String(allResultData);
            }

            if (TextUtils.isEmpty(plainSignData)) {
                return null;
            }

            // Takes the first queued entry, and its length is also the limit passed as count to
            // findRepeatedPattern.
            byte[] binPlainData = SKUtil.b642bin(plainSignData);
            byte[] originSignData = pendingSignData.get(0);
            int originSignDataSize = originSignData.length;
            int idx;
            // The marker and fill values are passed as written. The search allows the run to be as
            // long as the original data.
            idx = findRepeatedPattern(binPlainData, (byte) 63, (byte) 71, originSignDataSize);

            if (idx < 0) {
                return null;
            }

            // The copy starts at the opening marker and covers originSignDataSize bytes. For
            // example, idx 10 with 32 queued bytes replaces bytes 10 through 41. If the buffer is
            // too short, arraycopy throws and the method returns null.
            System.arraycopy(originSignData, 0, binPlainData, idx, originSignDataSize);
            byte[] bytesForReturn;

            // For random-hash codes, the old base64 value is replaced inside the full parameter
            // string, so the other parameters return unchanged.
            if (replaceNeeded) {
                bytesForReturn = new String(allResultData).replace(plainSignData,
                        SKUtil.bin2b64(binPlainData)).getBytes();
            } else {
                bytesForReturn = SKUtil.bin2b64(binPlainData).getBytes();
            }

            return bytesForReturn;

        } catch (Exception e) {
            // Every parse or copy failure is reported as null. Callers turn that null into an
            // error result.
            return null;
        }

    }

    private List<CertInfo> parseCertList(List<Map<String, Object>> certArr) {
        List<CertInfo> propArray = new ArrayList<>();
        for (final Map<String, Object> o : certArr) {
            propArray.add(new CertInfo(o.get("policy").toString(),

                    o.get("issuerCn").toString(),

                    o.get("issuerDn").toString(),

                    o.get("subjectDn").toString(),

                    o.get("version").toString(),

                    o.get("serialNumberInt").toString(),

                    o.get("signatureAlgorithm").toString(),

                    ("Y".equals(o.get("isExpired"))),

                    Integer.parseInt(o.get("lastAuthType").toString()),

                    ("Y".equals(o.get("passwordYn"))),

                    ("Y".equals(o.get("pinYn"))),

                    ("Y".equals(o.get("fingerYn")))));
        }

        return propArray;
    }

    /**
     * Hash-sign codes are the four auth codes plus the two compact hash codes. For these codes
     * only a digest is sent and the original bytes are queued.
     */
    private static boolean isHashSignCode(int requestCode) {
        return (isAuthSignCode(requestCode)
                || requestCode == SKConstant.REQUEST_CODE_COMPACT_SIGN_HASH
                || requestCode == SKConstant.REQUEST_CODE_COMPACT_SIGN_HASH_WITH_CERT);
    }

    /**
     * These 12 codes need an active E2E session. They are the same set that handleResult treats as
     * sign results, and dispatchJsonRequest uses this test to pick the sign path.
     */
    private static boolean requiresCipherEnv(int requestCode) {
        return (SKConstant.REQUEST_CODE_ZENVOTRO_FULL_SIGN == requestCode
                || SKConstant.REQUEST_CODE_CMS_FULL_SIGN == requestCode
                || SKConstant.REQUEST_CODE_RANDOM_ZENVOTRO == requestCode
                || SKConstant.REQUEST_CODE_RANDOM_CMS == requestCode
                || SKConstant.REQUEST_CODE_CMS_COMPACT_SIGN == requestCode
                || SKConstant.REQUEST_CODE_COMPACT_SIGN_WITH_CERT == requestCode
                || isHashSignCode(requestCode));
    }

    /**
     * Creates a new SKSystemHash on each call, so no hash state carries over between calls.
     */
    private byte[] sha256(byte[] bin
    ) {
        SKSystemHash hash;
        hash = new SKSystemHash("SHA256");
        return hash.doHash(bin);
    }

    /**
     * Removes the key from the key store and then drops the reference. The next initKeyPair or
     * local sign then creates a new key.
     */
    void deleteKeyPair() {
        if (rsa != null) {
            rsa.deleteKeyPairOnKeyStore();
            rsa = null;
        }
    }

    /**
     * Opens a certificate or OTP management page. It sets the auth type that matches the request
     * code, remaps fingerprint requests and starts the service. handleResult later reports the
     * outcome to messageCallback.
     */
    void requestAuth(int requestCode, int policyMode, String policyList,
            SKCallback.MessageCallback callback) {
        // Callbacks are cleared first so handleCallbackResult routes the reply to handleResult
        // through messageCallback. A null callback leaves that slot empty, and the result is then
        // dropped.
        SKCallback.clearCallbacks();
        SKCallback.messageCallback = callback;

        // Both codes are reset on every call, so a remapping from an earlier request that never
        // got a reply is discarded.
        lastPrCode = -100;
        prCode = -100;

        // requestUi is the code the service sees. It differs from requestCode only for the
        // fingerprint cases.
        int requestUi = requestCode;

        Bundle params = new Bundle();

        // Request codes that are not listed below are rejected before any intent is built, and
        // they are reported to the callback with -1.
        switch (requestCode) {
            case SKConstant.REQUEST_CODE_IMPORT_CERT:
            case SKConstant.REQUEST_CODE_EXPORT_CERT:
            case SKConstant.REQUEST_CODE_USE_HISTORY_CERT:
            case SKConstant.REQUEST_CODE_SET_APP_PASSWORD:
            case SKConstant.REQUEST_CODE_CERT_DETAIL:
            case SKConstant.REQUEST_CODE_REGISTER_DEVICE:
            case SKConstant.REQUEST_CODE_ISSUE_CERT:
            case SKConstant.REQUEST_CODE_UPDATE_CERT:
            case SKConstant.REQUEST_CODE_IDENTIFY_CERT:
            case SKConstant.REQUEST_CODE_REMOVE_APP_PASSWORD:
            case SKConstant.REQUEST_CODE_REMOVE_CERT:
            case SKConstant.REQUEST_CODE_USE_HISTORY_OTP:
            case SKConstant.REQUEST_CODE_OTP_DETAIL:
            case SKConstant.REQUEST_CODE_ISSUE_OTP:
            case SKConstant.REQUEST_CODE_REMOVE_OTP:
                // These pages are sent with no authType extra.
                break;
            case SKConstant.REQUEST_CODE_REGISTER_PASSWORD_CERT:
            case SKConstant.REQUEST_CODE_CHANGE_PASSWORD_CERT:
            case SKConstant.REQUEST_CODE_REMOVE_PASSWORD_CERT:
                params.putInt("authType", SKConstant.AUTH_TYPE_PASSWORD);
                break;
            case SKConstant.REQUEST_CODE_REGISTER_PIN_CERT:
            case SKConstant.REQUEST_CODE_CHANGE_PIN_CERT:
            case SKConstant.REQUEST_CODE_REMOVE_PIN_CERT:
            case SKConstant.REQUEST_CODE_REGISTER_PIN_OTP:
            case SKConstant.REQUEST_CODE_CHANGE_PIN_OTP:
                params.putInt("authType", SKConstant.AUTH_TYPE_PIN);
                break;
            // sent as page 124; the original code is put back when the result arrives
            case SKConstant.REQUEST_CODE_REGISTER_FINGER_CERT:
            case SKConstant.REQUEST_CODE_REMOVE_FINGER_CERT:
            case SKConstant.REQUEST_CODE_REGISTER_FINGER_OTP:
            case SKConstant.REQUEST_CODE_REMOVE_FINGER_OTP:
                requestUi = SKConstant.REQUEST_CODE_CERT_DETAIL;
                lastPrCode = SKConstant.REQUEST_CODE_CERT_DETAIL;
                prCode = requestCode;
                Log.i(LOG_TAG, "[MyPass] prcode: " + prCode);
                params.putInt("authType", SKConstant.AUTH_TYPE_FINGERPRINT);
                break;
            case SKConstant.REQUEST_CODE_REGISTER_PATTERN_CERT:
            case SKConstant.REQUEST_CODE_CHANGE_PATTERN_CERT:
            case SKConstant.REQUEST_CODE_REMOVE_PATTERN_CERT:
            case SKConstant.REQUEST_CODE_REGISTER_PATTERN_OTP:
            case SKConstant.REQUEST_CODE_CHANGE_PATTERN_OTP:
            case SKConstant.REQUEST_CODE_REMOVE_PATTERN_OTP:
                params.putInt("authType", SKConstant.AUTH_TYPE_PATTERN);
                break;
            // The rejection returns before policyIntent is replaced, so the previous intent stays
            // stored.
            default:
                if (callback != null) {
                    callback.onResult(requestCode, -1, "정의되지 않은 페이지가 요청되었습니다.");
                }
                return;
        }

        // policyMode is sent as a string even though the caller passes an int.
        params.putString("policyMode", String.valueOf(policyMode));
        params.putString("policyList", policyList);

        // The intent is stored so handleResult can restore the request code and relaunch it when
        // the reply code is 1400.
        policyIntent = SKCore.getInstance().buildRequestIntent(params, requestUi);
        SKCore.getInstance().startServiceIntent(policyIntent);

    }

    /**
     * Asks the service for the certificate list filtered by authType, after registering
     * certListCallback as the only callback.
     */
    void requestCertList(int authType, SKCallback.CertListCallback callback) {
        SKCallback.clearCallbacks();
        SKCallback.certListCallback = callback;

        Bundle params = new Bundle();
        params.putInt("authType", authType);

        Intent intent = SKCore.getInstance()
                .buildRequestIntent(params, SKConstant.REQUEST_CODE_GET_CERTIFICATE_LIST);
        SKCore.getInstance().startServiceIntent(intent);
    }

    /**
     * Starts a signature over originSignData. It checks parameters and the E2E session, fills the
     * bundle with putSignData and sends it either directly or after local key generation on a
     * worker thread. handleResult delivers the outcome to signCallback.
     */
    void requestSign(int requestCode, String policyId, byte[] originSignData, int authType,
            boolean useLocalSign, int policyMode, String authTypes, SKCallback.SignCallback callback) {

        // A null callback is reported with a toast and a log entry, because nothing would receive
        // the result.
        if (callback == null) {
            Log.e(LOG_TAG, "callback is null.");
            Toast.makeText(context, "callback is null.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Cleared before validation, so a rejected call also discards earlier queued data.
        pendingSignData = null;

        // && binds tighter than ||, so the four auth-type tests form one clause. The request is
        // rejected for a non-sign code, for empty data, or for an authType that is none of
        // PASSWORD, PIN, FINGERPRINT or ALL.
        if (!requiresCipherEnv(requestCode)
                || originSignData == null || originSignData.length == 0
                || (SKConstant.AUTH_TYPE_PASSWORD != authType)
                && (SKConstant.AUTH_TYPE_PIN != authType)
                && (SKConstant.AUTH_TYPE_FINGERPRINT != authType)
                && (SKConstant.AUTH_TYPE_ALL != authType)
       ) {
            callback
                    .onResult(requestCode, SKConstant.RESULT_CODE_ERROR_PARAM, "유효하지 않은 파라메터입니다.", null, null, false);
            return;
        }



        // The callback is registered only after validation, so a rejected call leaves the existing
        // callback slots untouched.
        SKCallback.clearCallbacks();
        SKCallback.signCallback = callback;

        final Bundle params = new Bundle();

        params.putString("subjectDn", policyId != null ? policyId : "");

        // Without an active E2E session, nothing can be encrypted. The caller receives
        // RESULT_CODE_ERROR_SESSION_EXPIRED and no intent is sent.
        if (!SKAppE2E.getInstance().isCipherEnvActive()) {

            SKCallback.signCallback.onResult(requestCode, SKConstant.RESULT_CODE_ERROR_SESSION_EXPIRED,
                    "MyPass와 암호화 통신을 위한 환경이 생성되어 있지 않습니다.", null, "", false);

            return;
        } else {
            params.putInt("authType", authType);
            params.putString("policyMode", String.valueOf(policyMode));
            params.putString("policyList", authTypes);
        }

        // Local signing generates a 2048-bit key-store key off the calling thread. Its public key
        // is wrapped into the data, and the handler then sends the request as a service call.
        if (useLocalSign) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each local sign replaces the rsa field, so signWithRsa and later requests
                    // use this newest key.
                    rsa = new SKSystemRSA("RSA2048", true, context);
                    putSignData(params, requestCode, originSignData, rsa);
                    Message msg = new Message();
                    msg.what = msgSign;
                    msg.arg1 = requestCode;
                    msg.arg2 = 0;
                    msg.obj = params;
                    // arg2 set to 0 tells the handler that preparation succeeded.
                    handler.sendMessage(msg);
                }
            }).start();
        } else {
            // Without local signing, the data is sent unwrapped and the intent is stored for a
            // 1400 relaunch.
            putSignData(params, requestCode, originSignData, null);
            localSignIntent = SKCore.getInstance().buildRequestIntent(params, requestCode);
            transIntent = null;
            SKCore.getInstance().startServiceIntent(localSignIntent);
        }
    }

    /**
     * Runs a license check as request 9000 with version 2. It overwrites skResultCallback without
     * clearing the other slots, so the reply reaches it only when those slots are empty.
     */
    void requestLicenseCheck(SKCallback.SKResultCallback callback) {

        final Bundle params = new Bundle();
        // The version is fixed at 2 for this request.
        int versionCode = 2;

        params.putInt("version", versionCode);

        Intent intent = SKCore.getInstance().buildRequestIntent(params,
                9000);

        // Success is reported as request 9000 with code 0. On failure the code tries
        // SKCore.reconnect before giving up.
        SKCallback.skResultCallback = new SKCallback.SKResultCallback() {
            @Override
            public void onResult(SKResult result) {
                if (result.getResultCode() == 0) {

                    callback.onResult(new SKResult(9000,
                            0,
                            "성공"));

                } else {

                    // When reconnect returns 0, the final outcome comes later through this message
                    // callback with the request and result codes from the reconnect.
                    int result2 = SKCore.getInstance().reconnect(new SKCallback.MessageCallback() {
                        @Override
                        public void onResult(int requestCode, int resultCode, String resultMsg) {
                            callback.onResult(new SKResult(requestCode, resultCode, resultMsg));
                        }
                    });

                    // A nonzero return from reconnect is reported at once, under request code
                    // 9000.
                    if (result2 != 0) {

                        callback.onResult(new SKResult(9000,
                                result2,
                                "실패"));

                    }
                }
            }
        };

        SKCore.getInstance().startServiceIntent(intent);

    }

    /**
     * Issues a certificate from a reference number and auth code. Both values are E2E-encrypted
     * and the validity is checked first. Only the 1-year and 5-year constants are accepted, and
     * any other value is reported as a parameter error before callbacks change.
     */
    public void requestReferenceCode(String referenceNumber, String authCode,
            int validity, final SKCallback.MessageCallback callback) {

        if (SKConstant.CERT_VALIDITY_1YEAR != validity && SKConstant.CERT_VALIDITY_5YEAR != validity) {
            callback.onResult(SKConstant.REQUEST_CODE_ISSUE_CERT_WITH_INFO, SKConstant.RESULT_CODE_ERROR_PARAM,
                    "유효하지 않은 인증서 유효기간 파라메터입니다.");
            return;
        }

        SKCallback.clearCallbacks();
        SKCallback.messageCallback = callback;

        // Both strings are encrypted from their default-charset bytes. Null arguments would fail
        // here, before any intent is sent.
        byte[] binEncReferenceNumber = SKAppE2E.getInstance().encrypt(referenceNumber.getBytes());
        byte[] binEncAuthCode = SKAppE2E.getInstance().encrypt(authCode.getBytes());

        Bundle bundle = new Bundle();
        // Extras are added to the bundle after buildRequestIntent received it. The putExtras call
        // below copies them into the intent whether or not the bundle was kept by reference.
        Intent intent = SKCore.getInstance().buildRequestIntent(bundle,
                SKConstant.REQUEST_CODE_ISSUE_CERT_WITH_INFO);

        bundle.putByteArray("referenceNumber", binEncReferenceNumber);
        bundle.putByteArray("authCode", binEncAuthCode);
        bundle.putInt("validity", validity);

        // The intent is stored so handleResult can relaunch it on reply code 1400.
        intent.putExtras(bundle);
        referenceIntent = intent;
        SKCore.getInstance().startServiceIntent(intent);
    }

    /**
     * Registers an OTP. The id is encrypted as text, and the server public key and random value
     * are base64-decoded before encryption. handleResult then decrypts the id, client public key
     * and OTP value for otpCallback.
     */
    void requestOtpRegister(String otpId, String otpSvrPub, String otpSvrRand,
            SKCallback.OtpCallback otpCallback) {

        SKCallback.clearCallbacks();
        SKCallback.otpCallback = otpCallback;

        Bundle bundle = new Bundle();
        Intent intent = SKCore.getInstance().buildRequestIntent(bundle, SKConstant.REQUEST_CODE_ISSUE_OTP);

        byte[] encryptedData = SKAppE2E.getInstance().encrypt(otpId.getBytes());
        bundle.putByteArray("otpId", encryptedData);

        // otpSvrPub and otpSvrRand must be base64, because they are decoded to raw bytes before
        // encryption.
        byte[] binSvrPub = SKUtil.b642bin(otpSvrPub);
        encryptedData = SKAppE2E.getInstance().encrypt(binSvrPub);
        bundle.putByteArray("otpSvrPub", encryptedData);

        byte[] binSvrRand = SKUtil.b642bin(otpSvrRand);
        encryptedData = SKAppE2E.getInstance().encrypt(binSvrRand);
        bundle.putByteArray("otpSvrRand", encryptedData);

        intent.putExtras(bundle);

        otpIntent = intent;
        SKCore.getInstance().startServiceIntent(intent);

    }

    /**
     * Requests an OTP value. It works like requestOtpRegister, but the id is optional and no
     * client public key comes back.
     */
    public void requestOtp(String otpId, String otpSvrPub, String otpSvrRand,
            final SKCallback.OtpCallback otpCallback) {
        SKCallback.clearCallbacks();
        SKCallback.otpCallback = otpCallback;

        Bundle bundle = new Bundle();
        Intent intent = SKCore.getInstance().buildRequestIntent(bundle, SKConstant.REQUEST_CODE_MAKE_OTP_VALUE);

        // A null or empty id is left out of the bundle instead of being encrypted.
        if (!TextUtils.isEmpty(otpId)) {
            byte[] encryptedData = SKAppE2E.getInstance().encrypt(otpId.getBytes());
            bundle.putByteArray("otpId", encryptedData);
        }

        byte[] binSvrPub = SKUtil.b642bin(otpSvrPub);
        byte[] encryptedData = SKAppE2E.getInstance().encrypt(binSvrPub);
        bundle.putByteArray("otpSvrPub", encryptedData);

        byte[] binSvrRand = SKUtil.b642bin(otpSvrRand);
        encryptedData = SKAppE2E.getInstance().encrypt(binSvrRand);
        bundle.putByteArray("otpSvrRand", encryptedData);

        intent.putExtras(bundle);

        this.otpIntent = intent;
        SKCore.getInstance().startServiceIntent(intent);

    }

    /**
     * Runs a JSON request only after the license check succeeds. A failed check is passed to the
     * caller as it is.
     */
    void requestJsonSign(final JSONObject json, final SKCallback.SKResultCallback callback) {

        SKCallback.clearCallbacks();

        // The check's callback replaces the slots that were cleared, and dispatchJsonRequest
        // clears them again before it registers the caller's callback.
        requestLicenseCheck(new SKCallback.SKResultCallback() {
            @Override
            public void onResult(SKResult result) {
                if (result.getResultCode() == 0) {
                    dispatchJsonRequest(json, callback);
                } else {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Routes a reply by request code. Sign codes go to signCallback, management pages and
     * certificate issue go to messageCallback, and OTP codes go to otpCallback. Code 1400
     * relaunches the matching stored intent as an activity instead of reporting. Returns false
     * only for unknown codes.
     */
    boolean handleResult(int requestCode, int resultCode, String resultMsg, Bundle bundle,
            boolean useTrustZone) {
        switch (requestCode) {
            case SKConstant.REQUEST_CODE_ZENVOTRO_FULL_SIGN:
            case SKConstant.REQUEST_CODE_CMS_FULL_SIGN:
            case SKConstant.REQUEST_CODE_CMS_COMPACT_SIGN:
            case SKConstant.REQUEST_CODE_RANDOM_ZENVOTRO:
            case SKConstant.REQUEST_CODE_RANDOM_CMS:
            case SKConstant.REQUEST_CODE_SIGN_HASH_ZENVOTRO:
            case SKConstant.REQUEST_CODE_SIGN_HASH_CMS:
            case SKConstant.REQUEST_CODE_RANDOM_HASH_ZENVOTRO:
            case SKConstant.REQUEST_CODE_RANDOM_HASH_CMS:
            case SKConstant.REQUEST_CODE_COMPACT_SIGN_WITH_CERT:
            case SKConstant.REQUEST_CODE_COMPACT_SIGN_HASH:
            case SKConstant.REQUEST_CODE_COMPACT_SIGN_HASH_WITH_CERT:
                // The relaunch reuses the service intent stored by requestSign, so the user
                // continues in an activity with the same bundle.
                if (resultCode == 1400) {
                    SKCore.getInstance().startTransActivity(localSignIntent, requestCode);
                } else {
                    if (SKCallback.signCallback == null) {
                        Log.e(LOG_TAG, "Cannot send result. (Callback is null)");
                    } else {

                        byte[] binOriginPlainData = null;
                        String base64PlainSignResult = "";
                        String errorMsg = resultMsg;
                        boolean trustZoneUsed = false;

                        // On success the signature is E2E-decrypted from "signData", and the
                        // certificate is read as text from "certificateData".
                        if (resultCode == 0) {

                            // signedEncData is passed to decrypt without a null check. A null
                            // result from decrypt is handled below.
                            byte[] signedEncData = bundle.getByteArray("signData");
                            byte[] binEncData = SKAppE2E.getInstance().decrypt(signedEncData);

                            base64PlainSignResult = bundle.getString("certificateData");

                            // Only the auth hash codes carry a placeholder that needs the original
                            // bytes restored. Other codes pass the decrypted bytes through
                            // unchanged.
                            if (binEncData != null) {
                                if (isAuthSignCode(requestCode)) {
                                    binOriginPlainData = processSignResult(binEncData, requestCode);
                                } else {
                                    binOriginPlainData = binEncData;
                                }
                            }

                            // trustZoneUsed is reported as true only for a successful result with
                            // usable data.
                            if (binOriginPlainData != null) {
                                trustZoneUsed = useTrustZone;
                            } else {
                                // A failed decryption or restore turns success into -1. The empty
                                // array makes the callback receive "" instead of null for the
                                // data.
                                errorMsg = "실패";
                                resultCode = -1;
                                base64PlainSignResult = "";
                                binOriginPlainData = new byte[0];
                            }
                        } else if (resultCode == SKConstant.RESULT_CODE_NOT_SUPPORT_FINGERPRINT
                                || resultCode == SKConstant.RESULT_CODE_NOT_REGISTER_FINGERPRINT) {
                            binOriginPlainData = null;
                            trustZoneUsed = false;
                            errorMsg = resultMsg;
                            base64PlainSignResult = "";
                        } else {
                            binOriginPlainData = null;
                            trustZoneUsed = false;
                            base64PlainSignResult = "";
                            errorMsg = resultMsg;
                        }

                        // The data is handed over as a String built from the bytes with the
                        // default charset, or as null for failures that carry a service error
                        // code.
                        SKCallback.signCallback.onResult(requestCode, resultCode, errorMsg,
                                binOriginPlainData == null ? null : new String(binOriginPlainData),
                                base64PlainSignResult, trustZoneUsed);
                    }
                }

                break;

            case SKConstant.REQUEST_CODE_IMPORT_CERT:
            case SKConstant.REQUEST_CODE_EXPORT_CERT:
            case SKConstant.REQUEST_CODE_USE_HISTORY_CERT:
            case SKConstant.REQUEST_CODE_REGISTER_PASSWORD_CERT:
            case SKConstant.REQUEST_CODE_CHANGE_PASSWORD_CERT:
            case SKConstant.REQUEST_CODE_REMOVE_PASSWORD_CERT:
            case SKConstant.REQUEST_CODE_REGISTER_PIN_CERT:
            case SKConstant.REQUEST_CODE_CHANGE_PIN_CERT:
            case SKConstant.REQUEST_CODE_REMOVE_PIN_CERT:
            case SKConstant.REQUEST_CODE_REGISTER_FINGER_CERT:
            case SKConstant.REQUEST_CODE_REMOVE_FINGER_CERT:
            case SKConstant.REQUEST_CODE_SET_APP_PASSWORD:
            case SKConstant.REQUEST_CODE_CERT_DETAIL:
            case SKConstant.REQUEST_CODE_REGISTER_DEVICE:
            case SKConstant.REQUEST_CODE_ISSUE_CERT:
            case SKConstant.REQUEST_CODE_UPDATE_CERT:
            case SKConstant.REQUEST_CODE_IDENTIFY_CERT:
            case SKConstant.REQUEST_CODE_REMOVE_APP_PASSWORD:
            case SKConstant.REQUEST_CODE_REMOVE_CERT:
            case SKConstant.REQUEST_CODE_REGISTER_PATTERN_CERT:
            case SKConstant.REQUEST_CODE_CHANGE_PATTERN_CERT:
            case SKConstant.REQUEST_CODE_REMOVE_PATTERN_CERT:
            case SKConstant.REQUEST_CODE_USE_HISTORY_OTP:
            case SKConstant.REQUEST_CODE_REGISTER_PIN_OTP:
            case SKConstant.REQUEST_CODE_CHANGE_PIN_OTP:
            case SKConstant.REQUEST_CODE_REGISTER_FINGER_OTP:
            case SKConstant.REQUEST_CODE_REMOVE_FINGER_OTP:
            case SKConstant.REQUEST_CODE_OTP_DETAIL:
            case SKConstant.REQUEST_CODE_REMOVE_OTP:
            case SKConstant.REQUEST_CODE_REGISTER_PATTERN_OTP:
            case SKConstant.REQUEST_CODE_CHANGE_PATTERN_OTP:
            case SKConstant.REQUEST_CODE_REMOVE_PATTERN_OTP:
                // A pending remap means the service answered for the detail page. The caller's
                // fingerprint code is put back into both requestCode and policyIntent's
                // "requestCode" extra, and then the sentinel is restored.
                if (prCode != -100) {
                    requestCode = prCode;
                    // The extras are rewritten so that a 1400 relaunch below starts the activity
                    // with the caller's code, not the detail-page code.
                    Bundle temp = policyIntent.getExtras();
                    temp.putInt("requestCode", requestCode);
                    policyIntent.putExtras(temp);
                    Log.i(LOG_TAG, "[MyPass] intent prcode back: " + requestCode);
                    prCode = -100;
                    lastPrCode = -100;
                }

                // requestCode has already been restored at this point, so the relaunch and the
                // callback both see the caller's original code.
                if (resultCode == 1400) {
                    SKCore.getInstance().startTransActivity(policyIntent, requestCode);
                } else {
                    if (SKCallback.messageCallback != null) {
                        SKCallback.messageCallback.onResult(requestCode, resultCode, resultMsg);
                    }
                }
                break;

            case SKConstant.REQUEST_CODE_ISSUE_CERT_WITH_INFO:
                // errorMsg is declared inside the switch block, so the OTP cases below share this
                // variable and assign it before reading it.
                String errorMsg = resultMsg;
                if (resultCode == 1400) {
                    SKCore.getInstance().startTransActivity(referenceIntent, requestCode);
                } else {
                    if (SKCallback.messageCallback != null) {
                        SKCallback.messageCallback.onResult(requestCode, resultCode, errorMsg);
                    }
                }
                break;

            // A 1400 reply relaunches the latest OTP intent and reports nothing yet.
            case SKConstant.REQUEST_CODE_ISSUE_OTP:
                if (resultCode == 1400) {
                    SKCore.getInstance().startTransActivity(otpIntent, requestCode);
                    break;
                }

                String resultOtpId = null;
                String resultOtpValue = null;
                String resultOtpCliPub = null;

                SKCallback.OtpCallback otpCallback = SKCallback.otpCallback;
                if (otpCallback == null) {
                    Log.e(LOG_TAG, "Cannot send result. (Callback is null)");
                    break;
                }

                // On a service error, the message is read from the bundle's "resultMessage"
                // instead of the resultMsg argument.
                if (resultCode != 0) {
                    errorMsg = bundle.getString("resultMessage");
                } else {
                    byte[] otpId = bundle.getByteArray("otpId");
                    byte[] otpCliPub = bundle.getByteArray("otpCliPub");
                    byte[] otpValue = bundle.getByteArray("otpValue");

                    // All three encrypted values must be present. If any is missing, the result
                    // becomes -1 with a registration-failure message.
                    if (otpId == null || otpCliPub == null || otpValue == null) {
                        errorMsg = "OTP 등록 처리에 실패하였습니다.";
                        resultCode = -1;
                    } else {
                        otpId = SKAppE2E.getInstance().decrypt(otpId);
                        otpCliPub = SKAppE2E.getInstance().decrypt(otpCliPub);
                        otpValue = SKAppE2E.getInstance().decrypt(otpValue);

                        // Each value is decrypted separately, and success requires all three.
                        // Results are returned as base64 strings.
                        if (otpId != null && otpCliPub != null && otpValue != null) {
                            errorMsg = "성공";
                            resultCode = 0;

                            resultOtpId = SKUtil.bin2b64(otpId);
                            resultOtpCliPub = SKUtil.bin2b64(otpCliPub);
                            resultOtpValue = SKUtil.bin2b64(otpValue);

                        } else {
                            // On a decryption failure, only the id is passed back, next to code
                            // -1.
                            errorMsg = "OTP 등록 처리 중 복호화에 실패하였습니다.";
                            resultCode = -1;
                            resultOtpId = SKUtil.bin2b64(otpId);
                        }
                    }
                }

                otpCallback.onResult(requestCode, resultCode, errorMsg, resultOtpId, resultOtpValue,
                        resultOtpCliPub);
                break;

            // Same flow as OTP registration, without a client public key. The last callback
            // argument is therefore always null.
            case SKConstant.REQUEST_CODE_MAKE_OTP_VALUE:
                if (resultCode == 1400) {
                    SKCore.getInstance().startTransActivity(otpIntent, requestCode);
                    break;
                }

                resultOtpId = null;
                resultOtpValue = null;

                otpCallback = SKCallback.otpCallback;
                if (otpCallback == null) {
                    Log.e(LOG_TAG, "Cannot send result. (Callback is null)");
                    break;
                }

                if (resultCode != 0) {
                    errorMsg = bundle.getString("resultMessage");
                } else {
                    byte[] otpId = bundle.getByteArray("otpId");
                    byte[] otpValue = bundle.getByteArray("otpValue");

                    if (otpId == null || otpValue == null) {
                        errorMsg = "OTP 요청에 실패하였습니다.";
                        resultCode = -1;
                    } else {
                        otpId = SKAppE2E.getInstance().decrypt(otpId);
                        otpValue = SKAppE2E.getInstance().decrypt(otpValue);

                        if (otpId != null && otpValue != null) {
                            errorMsg = "성공";
                            resultCode = 0;

                            resultOtpId = SKUtil.bin2b64(otpId);
                            resultOtpValue = SKUtil.bin2b64(otpValue);

                        } else {
                            errorMsg = "OTP 요청 중 복호화에 실패하였습니다.";
                            resultCode = -1;
                        }
                    }
                }

                // resultOtpId and resultOtpValue stay null unless both decryptions succeed.
                otpCallback.onResult(requestCode, resultCode, errorMsg, resultOtpId, resultOtpValue,
                        null);
                break;
            default:
                // False tells the caller that this request code is not handled here.
                return false;
        }

        return true;
    }

    /**
     * Entry point for a reply bundle. If any of the four legacy callbacks is set, the reply goes
     * to handleResult. Otherwise an encrypted JSON reply is decoded for skResultCallback. Returns
     * false only when no callback is registered.
     */
    boolean handleCallbackResult(int requestCode, Bundle bundle) {

        int resultCode = bundle.getInt("resultCode");
        String resultMsg = bundle.getString("resultMessage");
        boolean boUseTrustZone = bundle.getBoolean("useTrustZone");
        byte[] jsonParam = bundle.getByteArray("result");

        // The legacy slots are checked first, so skResultCallback is reached only when the last
        // request cleared them, as dispatchJsonRequest and requestJsonSign do.
        if (SKCallback.signCallback != null || SKCallback.messageCallback != null
                || SKCallback.otpCallback != null || SKCallback.certListCallback != null) {
            return handleResult(requestCode, resultCode, resultMsg, bundle, boUseTrustZone);
        }

        if (SKCallback.skResultCallback != null) {

            // An empty payload still counts as handled. A message with a nonzero request code is
            // passed through, and anything else becomes -1 "No result returned.".
            if (jsonParam == null || jsonParam.length == 0) {
                if (!TextUtils.isEmpty(resultMsg) && requestCode != 0) {
                    SKCallback.skResultCallback
                            .onResult(new SKResult(requestCode, resultCode, resultMsg));
                    return true;
                } else {
                    Log.e(LOG_TAG, "No result returned.");
                    SKCallback.skResultCallback
                            .onResult(new SKResult(requestCode, -1, "No result returned."));
                    return true;
                }
            }

            // Decryption failure is reported as -1 and still counts as handled.
            byte[] binData = SKAppE2E.getInstance().decrypt(jsonParam);
            if (binData == null) {
                Log.e(LOG_TAG, "Result decryption failed.");
                SKCallback.skResultCallback
                        .onResult(new SKResult(requestCode, -1, "Result decryption failed."));
                return true;
            }

            try {
                // This reverses encryptParameters: UTF-8 text, URL decode, base64 decode, then
                // JSON parsing into SKResult.
                String dataStream = URLDecoder.decode(new String(binData, "UTF-8"), "UTF-8");
                JSONObject resultJson = new JSONObject(new String(SKUtil.b642bin(dataStream), "UTF-8"));
                SKResult skResult = new SKResult(resultJson);

                // Only successful auth hash signs need the original data restored into
                // "resultData" before delivery.
                if (skResult.getResultCode() == 0 && isAuthSignCode(requestCode)) {

                    byte[] signData = skResult.getResultData();

                    if (null == signData) {
                        SKCallback.skResultCallback
                                .onResult(new SKResult(requestCode, -1, "Sign Data not found."));
                        return true;
                    }

                    // The signature data must still carry the placeholder, and pendingSignData
                    // must still hold the bytes queued by prepareSignParams.
                    byte[] genuinePlainData = processSignResult(signData, requestCode);

                    if (null == genuinePlainData) {
                        SKCallback.skResultCallback
                                .onResult(new SKResult(requestCode, -1, "Sign Data processing failed."));
                        return true;
                    }
                    JSONObject replacedJson = skResult.getResultJSON();

                    try {
                        // The restored bytes replace "resultData", and SKResult is rebuilt so the
                        // callback sees the restored signature.
                        replacedJson.put("resultData", new String(genuinePlainData));

                        skResult = new SKResult(replacedJson);

                    } catch (Exception e) {
                        SKCallback.skResultCallback.onResult(new SKResult
                                (requestCode, -1, "Sign Data replacement failed."));
                        return true;
                    }
                }

                SKCallback.skResultCallback.onResult(skResult);
                return true;

            } catch (Exception e) {
                Log.e(LOG_TAG, "Result decryption failed.");
                SKCallback.skResultCallback
                        .onResult(new SKResult(requestCode, -1, "Result decryption failed."));
                return true;
            }
        }
        // Reached only when every callback slot is empty, for example when a reply arrives after
        // the slots were cleared.
        Log.e(LOG_TAG, "Cannot send result. (Callback is null)");
        return false;
    }

    /**
     * Signs with the key held in the rsa field. It returns null when there is no key, no data or
     * no context.
     */
    byte[] signWithRsa(byte[] data) {
        if (rsa != null && data != null && context != null) {
            return rsa.sign(context, data);
        } else {
            return null;
        }
    }

    /**
     * Sends a JSON request described by its "requestCode" field. Non-sign codes encrypt the whole
     * JSON. Sign codes need an E2E session, may wrap the data with a new local key, and go through
     * prepareSignParams. The request is opened as an activity and the reply goes to
     * skResultCallback.
     */
    void dispatchJsonRequest(final JSONObject json,
            final SKCallback.SKResultCallback callback) {

        // Clearing leaves skResultCallback as the only slot, so handleCallbackResult takes the
        // JSON path.
        SKCallback.clearCallbacks();
        SKCallback.skResultCallback = callback;

        int requestCode = SKConstant.REQUEST_CODE_UNDEFINED;

        final Bundle params = new Bundle();
        // Every request from this path is sent with API_V2, unlike the version 2 used by the
        // license check.
        params.putInt("version", SKConstant.API_V2);

        try {
            // A missing or non-integer requestCode throws JSONException. It is reported with
            // REQUEST_CODE_UNDEFINED, because requestCode is not assigned yet.
            requestCode = json.getInt("requestCode");

            // requiresCipherEnv splits the JSON requests into plain requests and sign requests.
            if (!requiresCipherEnv(requestCode)) {

                if (!encryptParameters(params, json, requestCode, callback)) {
                    return;
                }
                transIntent = SKCore.getInstance().buildRequestIntent(params, requestCode);
            } else {

                // Cleared so a later result cannot be restored with data queued by an earlier
                // request.
                pendingSignData = null;

                if (!SKAppE2E.getInstance().isCipherEnvActive()) {
                    String errorText = "MyPass와 암호화 통신을 위한 환경이 생성되어 있지 않습니다.";
                    Log.e(LOG_TAG, errorText);
                    SKCallback.skResultCallback.onResult(
                            new SKResult(requestCode, SKConstant.RESULT_CODE_ERROR_SESSION_EXPIRED, errorText));
                    return;
                }

                boolean useLocalSign = false;

                // useLocalSign is optional. When it is absent it stays false, and when present it
                // is removed so it is not sent to the service.
                try {
                    useLocalSign = json.getBoolean("useLocalSign");
                    json.remove("useLocalSign");
                } catch (Exception e1) {
                }

                // The local path returns early. The handler opens the activity after the worker
                // thread has prepared the bundle.
                if (useLocalSign) {
                    final int signRequestCode = requestCode;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A fresh key replaces the rsa field before the data is wrapped with
                            // its public key.
                            rsa = new SKSystemRSA("RSA2048", true, context);
                            if (!prepareSignParams(params, json, signRequestCode, rsa, callback))
                                return;

                            Message msg = new Message();
                            msg.what = msgSignLocal;
                            msg.arg1 = signRequestCode;
                            msg.arg2 = 0;
                            msg.obj = params;
                            handler.sendMessage(msg);
                        }
                    }).start();

                    // This return skips the startTransActivity call below, which would otherwise
                    // run with a transIntent that is not ready.
                    return;
                } else {
                    // The existing rsa field is passed, so the data is wrapped whenever a key from
                    // initKeyPair or an earlier local sign is still held.
                    if (!prepareSignParams(params, json, requestCode, rsa, callback))
                        return;
                    localSignIntent = null;
                    transIntent = SKCore.getInstance().buildRequestIntent(params, requestCode);
                }

            }

            // Both non-local paths reach this call with transIntent built from the same params
            // bundle.
            SKCore.getInstance().startTransActivity(transIntent, requestCode);

        } catch (JSONException e1) {
            // Only JSONException from reading requestCode reaches this handler. The other failures
            // were reported inside the helper methods.
            String errorText = "cannot find mandatory parameter";
            Log.e(LOG_TAG, errorText);
            callback.onResult(new SKResult(requestCode, -1, errorText));
        }
    }
}
