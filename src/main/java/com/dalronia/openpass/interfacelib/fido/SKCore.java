/*
 * Keeps one process-wide instance that holds the caller's context, licence and launch mode;
 * initialize or prepare must bind these before requests carry a package name and licence. Every
 * request is an Intent stamped by buildRequestIntent and sent by startServiceIntent or
 * startTransActivity, and both of those remember it as lastRequest. Answers come back through the
 * main-looper receiver or from TransActivity, and all of them meet in onAnswer, which records
 * lastResultCode. reconnect reads those two fields to replay one failed request after a fresh
 * handshake. Init, version and UI-resource listeners each live in a single field, so a later
 * request of the same kind replaces the earlier listener.
 */
package com.dalronia.openpass.interfacelib.fido;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.dalronia.openpass.interfacelib.SKCallback;
import com.dalronia.openpass.interfacelib.SKConstant;
import com.dalronia.openpass.sksystemcrypto.SKAppE2E;
import com.dalronia.openpass.sksystemcrypto.SKLicense;
import com.dalronia.openpass.sksystemcrypto.SKUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The SDK's core, behind the static facades SKCertManager and SKFidoManager. It keeps the app's
 * licence and context, makes the E2E cipher session with the MyPass app (request 101), sends
 * requests to MyPass's service or, through TransActivity, to its screens, and routes every answer:
 * its own (101 init, 133 version, 102/110 UI resources) here, the rest to CertRequester. FIDO calls
 * go to FidoClient.
 */
public class SKCore {
    private static final String LOG_TAG = "[MyPass]SKCore";

    /** The MyPass app: its package, its request service and its screen for requests that need the user. */
    public static final String MYPASS_PKG = "com.dalronia.mypass";
    public static final String MYPASS_SERVICE = MYPASS_PKG + ".MyPassService";
    public static final String MYPASS_ACTIVITY = MYPASS_PKG + ".MyPassActivity";
    /** The lowest MyPass version code this SDK talks to (older ones get the update prompt, 1110). */
    public static final int MYPASS_MIN_VERSION = 20;

    /** Extra keys of a request: where MyPass sends its answer, and the caller's launch mode. */
    public static final String EXTRA_RESULT_RECEIVER = "resultReceiver";
    public static final String EXTRA_LAUNCH_MODE = "launchMode";

    /**
     * The same curve name goes to both prepareCipherEnv calls, in initialize and in prepare.
     */
    private static final String CURVE = "secp256r1";

    /** Folder (ending in a separator) where UiResourceHelper lays out and zips the UI resources. */
    public static String sourcePath;

    public enum ServiceType {CERT, FIDO}

    public enum InstallPrompt {INSTALL, UPDATE, ENABLING}

    private static SKCore instance;

    private Context appContext;
    /**
     * Held weakly so that a remembered Activity is not kept alive after it goes. It starts empty,
     * so get() returns null until an Activity is bound.
     */
    private WeakReference<Context> uiContext = new WeakReference<>(null);
    private String license;
    private int launchMode;
    private final SKLicense licenseInfo = new SKLicense();
    /**
     * Filled only by open when checkMyPass returns 0, and emptied one entry at a time by
     * releaseManager.
     */
    private final EnumSet<ServiceType> managers = EnumSet.noneOf(ServiceType.class);
    private CertRequester certRequester;
    private FidoClient fidoClient;
    private Class<?> fidoActivityClass;

    /**
     * Created in initialize and read back in onAnswer's 101 branch, where makeCipherEnv needs it
     * together with MyPass's own nonce.
     */
    private String clientNonce;
    private String myPassVersion;
    private SKCallback.MessageCallback initCallback;
    private SKCallback.MessageCallback versionCallback;
    private SKCallback.MessageCallback uiCallback;

    /**
     * Set by both send methods even when the send fails at once. reconnect replays this intent.
     */
    private Intent lastRequest;
    /**
     * The intent reconnect last replayed. Comparing against it stops the same request from being
     * retried twice in a row.
     */
    private Intent retriedRequest;
    /**
     * Updated by every answer, successes included. After a success, reconnect sees 0 and returns
     * the generic failure code.
     */
    private int lastResultCode;

    /**
     * This one receiver goes into every request intent, so all service answers reach onAnswer
     * through it. It is built on a main-looper Handler.
     */
    private final ResultCallbackReceiver receiver = new ResultCallbackReceiver(new Handler(Looper.getMainLooper()));

    private SKCore() {
        receiver.setListener(new ResultCallbackReceiver.ResultListener() {
            @Override
            public void onResult(int requestCode, Bundle data) {
                onAnswer(requestCode, data);
            }
        });
    }

    /**
     * Lazy and synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized SKCore getInstance() {
        if (instance == null) {
            instance = new SKCore();
        }
        return instance;
    }

    private void bind(Context context, String license, int launchMode) {
        // Only an Activity replaces the remembered UI context; an application context leaves the
        // earlier reference in place.
        if (context instanceof Activity) {
            uiContext = new WeakReference<>(context);
        }
        appContext = context.getApplicationContext();
        // The static path is recomputed on every bind, for example filesDir + "/skui/".
        sourcePath = appContext.getFilesDir().getPath() + File.separator + "skui" + File.separator;
        this.license = license;
        this.launchMode = launchMode;
        // An empty licence is not parsed at all. A parse failure is only logged, and binding still
        // goes on.
        if (!TextUtils.isEmpty(license) && licenseInfo.parseLicense(license) != 0) {
            Log.e(LOG_TAG, "license cannot be read");
        }
    }

    /** 0 when MyPass is installed, enabled and new enough, else 1103, 1111 or 1110. */
    private int checkMyPass() {
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(MYPASS_PKG, 0);
            // The disabled check comes before the version check, so an app that is both disabled
            // and too old reports disabled.
            if (info.applicationInfo != null && !info.applicationInfo.enabled) {
                return SKConstant.RESULT_CODE_ERROR_APP_DISABLED;
            }
            // For example, version code 19 compares below 20 and yields the update code, while 20
            // passes with 0.
            return info.getLongVersionCode() < MYPASS_MIN_VERSION ? SKConstant.RESULT_CODE_ERROR_NEED_UPDATE : 0;
        } catch (PackageManager.NameNotFoundException e) {
            return SKConstant.RESULT_CODE_ERROR_NOT_INSTALL;
        }
    }

    /**
     * Created lazily from appContext as it stands at the first call.
     */
    private CertRequester cert() {
        if (certRequester == null) {
            certRequester = new CertRequester(appContext);
        }
        return certRequester;
    }

    private FidoClient fido(Context context) {
        if (fidoClient == null) {
            // Prefers the given context's application context and falls back to appContext. The
            // activity class is applied only here at creation; after that, setFidoActivityClass
            // pushes changes.
            fidoClient = new FidoClient(context != null ? context.getApplicationContext() : appContext);
            fidoClient.setActivityClass(fidoActivityClass);
        }
        return fidoClient;
    }

    /** What initialize and prepare share: binds the caller, checks MyPass and, when it is there, takes on both managers. */
    private int open(Context context, String license, int launchMode) {
        bind(context, license, launchMode);
        int state = checkMyPass();
        if (state == 0) {
            managers.add(ServiceType.CERT);
            managers.add(ServiceType.FIDO);
            // On success any earlier CertRequester is replaced by a fresh one. On failure the
            // managers and the requester are left as they were.
            certRequester = new CertRequester(appContext);
        }
        return state;
    }

    /**
     * Checks MyPass and starts a new cipher session with it. Returns 0 when the session request is
     * sent (the callback then gets (101, result, message)), or the error that stops it.
     */
    public int initialize(Context context, String license, int launchMode, SKCallback.MessageCallback callback) {
        int state = open(context, license, launchMode);
        if (state != 0) {
            return state;
        }
        // Creates a FidoClient only if none exists yet.
        fido(context);
        SKAppE2E e2e = SKAppE2E.getInstance();
        if (e2e.prepareCipherEnv(appContext, CURVE, MYPASS_PKG, true) != 0) {
            Log.e(LOG_TAG, "prepareCipherEnv: " + e2e.getLastErrorString());
            return SKConstant.RESULT_CODE_FAIL_TO_MAKE_SECURE_SESSION;
        }
        clientNonce = e2e.createB64Nonce();
        Bundle params = new Bundle();
        params.putString(SKConstant.CLIENT_PUBLIC_KEY, e2e.getB64MyPublicKeyInfo());
        params.putString(SKConstant.CLIENT_NONCE, clientNonce);
        // Only the latest initialize's callback hears the 101 answer, because the field is
        // overwritten here.
        initCallback = callback;
        startServiceIntent(buildRequestIntent(params, SKConstant.REQUEST_CODE_INIT));
        return 0;
    }

    /** Restores the cipher session kept from an earlier initialize: 0, or the error (1108 when none is kept). */
    public int prepare(Context context, String license, int launchMode) {
        int state = open(context, license, launchMode);
        if (state != 0) {
            return state;
        }
        SKAppE2E e2e = SKAppE2E.getInstance();
        // Failure of either step, preparing or restoring, maps to the same session-expired code.
        if (e2e.prepareCipherEnv(appContext, CURVE, MYPASS_PKG, false) != 0 || e2e.restoreCipherEnv(MYPASS_PKG) != 0) {
            return SKConstant.RESULT_CODE_ERROR_SESSION_EXPIRED;
        }
        return 0;
    }

    public boolean hasManager(ServiceType type) {
        return managers.contains(type);
    }

    public void releaseManager(ServiceType type) {
        managers.remove(type);
        if (type == ServiceType.CERT) {
            certRequester = null;
        } else {
            fidoClient = null;
        }
    }

    /**
     * Re-makes the cipher session after MyPass found it gone (1107/1108) and sends the failed
     * request once more; its answer goes where the first one went. Any other refusal (a licence, a
     * missing app) stands: its code is returned and nothing is sent.
     */
    public int reconnect(final SKCallback.MessageCallback callback) {
        final Intent retry = lastRequest;
        // A retry happens only when the last answer was one of the two session errors, a request
        // is remembered, it has not already been replayed, and a context is bound. Otherwise the
        // stored code is returned, or the generic failure code when that code is 0.
        if ((lastResultCode != SKConstant.RESULT_CODE_FAIL_TO_MAKE_SECURE_SESSION
                && lastResultCode != SKConstant.RESULT_CODE_ERROR_SESSION_EXPIRED)
                || retry == null || retry == retriedRequest || appContext == null) {
            return lastResultCode != 0 ? lastResultCode : SKConstant.RESULT_CODE_FAIL;
        }
        retriedRequest = retry;
        // A new handshake reuses the bound licence and launch mode. Only if it succeeds is the
        // remembered intent sent again, and its answer flows through onAnswer as before.
        return initialize(appContext, license, launchMode, new SKCallback.MessageCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, String message) {
                if (resultCode == 0) {
                    startServiceIntent(retry);
                } else {
                    callback.onResult(requestCode, resultCode, message);
                }
            }
        });
    }

    /** A request to MyPass: the parameters, the request code, who asks and where to answer. */
    public Intent buildRequestIntent(Bundle params, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(MYPASS_PKG, MYPASS_SERVICE);
        // Parameters go in first, so the fixed extras written after them win on any key clash.
        intent.putExtras(params);
        intent.putExtra(SKConstant.REQUEST_CODE, requestCode);
        // With nothing bound yet, the package name is null and getLicenseData gives an empty
        // string.
        intent.putExtra(SKConstant.CLIENT_PACKAGE_NAME, appContext != null ? appContext.getPackageName() : null);
        intent.putExtra(SKConstant.B64_LICENSE_DATA, getLicenseData());
        intent.putExtra(EXTRA_LAUNCH_MODE, launchMode);
        intent.putExtra(EXTRA_RESULT_RECEIVER, receiver);
        return intent;
    }

    /** Sends a request to MyPass's service; it answers through the request's result receiver. */
    public void startServiceIntent(Intent intent) {
        lastRequest = intent;
        // An unbound core and a missing MyPass are both answered synchronously through onAnswer,
        // so the listener runs before this method returns.
        if (appContext == null) {
            answer(intent, SKConstant.RESULT_CODE_ERROR_SESSION_EXPIRED, "MyPass가 초기화되지 않았습니다. initMyPass()를 먼저 호출하십시오.");
            return;
        }
        int state = checkMyPass();
        if (state != 0) {
            // Every non-zero state, including disabled or outdated, carries the same not-installed
            // message text.
            answer(intent, state, SKConstant.RESULT_MESSAGE_ERROR_NOT_INSTALL);
            return;
        }
        appContext.startService(intent);
    }

    /** Sends a request to MyPass's screen through TransActivity, which hands the screen's result back. */
    public void startTransActivity(Intent request, int requestCode) {
        lastRequest = request;
        if (appContext == null) {
            answer(request, SKConstant.RESULT_CODE_ERROR_SESSION_EXPIRED, "MyPass가 초기화되지 않았습니다. initMyPass()를 먼저 호출하십시오.");
            return;
        }
        // Started from the application context, so NEW_TASK is needed. MyPass is not checked on
        // this path.
        Intent intent = new Intent(appContext, TransActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(TransActivity.EXTRA_REQUEST, request);
        intent.putExtra(SKConstant.REQUEST_CODE, requestCode);
        appContext.startActivity(intent);
    }

    private void answer(Intent request, int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt(SKConstant.RESULT_CODE, resultCode);
        bundle.putString(SKConstant.RESULT_MESSAGE, message);
        // The request code is read back from the request intent's own extra, so the answer is
        // routed as the real answer would have been.
        onAnswer(request.getIntExtra(SKConstant.REQUEST_CODE, SKConstant.REQUEST_CODE_UNDEFINED), bundle);
    }

    /** Every answer from MyPass, from its service or its screen, comes here. */
    void onAnswer(int requestCode, Bundle bundle) {
        int resultCode = bundle.getInt(SKConstant.RESULT_CODE);
        String message = bundle.getString(SKConstant.RESULT_MESSAGE);
        lastResultCode = resultCode;
        switch (requestCode) {
            case SKConstant.REQUEST_CODE_INIT:
                if (resultCode == 0) {
                    myPassVersion = bundle.getString(SKConstant.APP_VERSION);
                    if (SKAppE2E.getInstance().makeCipherEnv(bundle.getString(SKConstant.OPENPASS_PUBLICKEY),
                            clientNonce, bundle.getString(SKConstant.OPENPASS_NONCE)) != 0) {
                        // A handshake that MyPass reported as successful becomes a session failure
                        // here when the local key agreement fails.
                        resultCode = SKConstant.RESULT_CODE_FAIL_TO_MAKE_SECURE_SESSION;
                        message = SKAppE2E.getInstance().getLastErrorString();
                    }
                }
                report(initCallback, requestCode, resultCode, message);
                break;
            case SKConstant.REQUEST_CODE_GET_MYPASS_VERSION:
                if (resultCode == 0) {
                    myPassVersion = bundle.getString(SKConstant.APP_VERSION);
                    // On success the listener receives the version string itself as the message,
                    // and the value is also cached for fetchMyPassVersion.
                    message = myPassVersion;
                }
                report(versionCallback, requestCode, resultCode, message);
                break;
            case SKConstant.REQUEST_CODE_GET_UI_RESOURCE_VERSION:
                report(uiCallback, requestCode, resultCode,
                        resultCode == 0 ? bundle.getString(SKConstant.UI_RESOURCE_VERSION) : message);
                break;
            case SKConstant.REQUEST_CODE_SET_UI_RESOURCE_FILE:
                report(uiCallback, requestCode, resultCode, message);
                break;
            default:
                // Any other code is offered to CertRequester. If none exists or it declines, the
                // answer is only logged and no caller is notified.
                if (certRequester == null || !certRequester.handleCallbackResult(requestCode, bundle)) {
                    Log.e(LOG_TAG, "answer not handled: " + requestCode + "/" + resultCode);
                }
        }
    }

    private void report(SKCallback.MessageCallback callback, int requestCode, int resultCode, String message) {
        // A null listener drops the answer silently.
        if (callback != null) {
            callback.onResult(requestCode, resultCode, message);
        }
    }

    /** The installed MyPass version (request 133); with refresh false a version already known is answered at once. */
    public void fetchMyPassVersion(Context context, boolean refresh, SKCallback.MessageCallback callback) {
        if (context instanceof Activity) {
            uiContext = new WeakReference<>(context);
        }
        // Unlike bind, this sets appContext only when it is unset, and it leaves licence, launch
        // mode and sourcePath alone.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        int state = checkMyPass();
        if (state != 0) {
            report(callback, SKConstant.REQUEST_CODE_GET_MYPASS_VERSION, state, SKConstant.RESULT_MESSAGE_ERROR_NOT_INSTALL);
            return;
        }
        // The cache is filled by a successful 101 or 133 answer, so with refresh false the reply
        // can come back synchronously.
        if (!refresh && myPassVersion != null) {
            report(callback, SKConstant.REQUEST_CODE_GET_MYPASS_VERSION, 0, myPassVersion);
            return;
        }
        versionCallback = callback;
        startServiceIntent(buildRequestIntent(new Bundle(), SKConstant.REQUEST_CODE_GET_MYPASS_VERSION));
    }

    /** Asks MyPass which UI resource version it holds for the UI type (request 110). */
    public void requestUiResourceVersion(int uiType, SKCallback.MessageCallback callback) {
        // This field is shared with setUiResourceFile, so if both are in flight, the latest
        // listener receives both answers.
        uiCallback = callback;
        Bundle params = new Bundle();
        params.putInt(SKConstant.UI_TYPE, uiType);
        startServiceIntent(buildRequestIntent(params, SKConstant.REQUEST_CODE_GET_UI_RESOURCE_VERSION));
    }

    /**
     * Hands MyPass a UI resource zip for the UI type (request 102). Without a path the app's
     * "ui" asset folder is zipped first (UiResourceHelper).
     */
    public void setUiResourceFile(String zipFilePath, int uiType, SKCallback.MessageCallback callback) {
        uiCallback = callback;
        // An empty path with no bound context is sent as given, and startServiceIntent then
        // answers with session expired because appContext is null.
        if (TextUtils.isEmpty(zipFilePath) && appContext != null) {
            UiResourceHelper helper = new UiResourceHelper();
            // The device's current language is handed to the helper together with the "ui" asset
            // folder name.
            if (!helper.prepareResources(appContext, Locale.getDefault().getLanguage(), "ui")) {
                report(callback, SKConstant.REQUEST_CODE_SET_UI_RESOURCE_FILE, SKConstant.RESULT_CODE_NOT_EXIST_UI_RESOURCE, "UI 리소스가 없습니다.");
                return;
            }
            zipFilePath = helper.getZipPath();
        }
        Bundle params = new Bundle();
        params.putString(SKConstant.ZIP_FILE_PATH, zipFilePath);
        params.putInt(SKConstant.UI_TYPE, uiType);
        startServiceIntent(buildRequestIntent(params, SKConstant.REQUEST_CODE_SET_UI_RESOURCE_FILE));
    }

    public void openPlayStore() {
        openOutside(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MYPASS_PKG)));
    }

    private void openOutside(Intent intent) {
        Context context = uiContext.get() != null ? uiContext.get() : appContext;
        // A live Activity can start the intent as is; the application context needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(LOG_TAG, "cannot open " + intent.getData(), e);
        }
    }

    /** Asks the user to install, update or enable MyPass, and opens the store or the app's settings. */
    public void showInstallPrompt(final InstallPrompt prompt) {
        String message;
        String button;
        if (prompt == InstallPrompt.INSTALL) {
            message = "MyPass 앱이 설치되어 있지 않습니다. 설치하시겠습니까?";
            button = "설치";
        } else if (prompt == InstallPrompt.UPDATE) {
            message = "MyPass 앱의 업데이트가 필요합니다. 업데이트하시겠습니까?";
            button = "업데이트";
        } else {
            message = "MyPass 앱이 사용 중지되어 있습니다. 사용하도록 설정하시겠습니까?";
            button = "설정";
        }
        DialogInterface.OnClickListener go = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (prompt == InstallPrompt.ENABLING) {
                    openOutside(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + MYPASS_PKG)));
                } else {
                    openPlayStore();
                }
            }
        };
        Context context = uiContext.get();
        // With no usable Activity, the positive action runs straight away (with a null dialog), so
        // the user goes directly to the store or settings.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            go.onClick(null, 0);
            return;
        }
        new AlertDialog.Builder(context).setTitle("MyPass").setMessage(message)
                .setPositiveButton(button, go).setNegativeButton("취소", null).show();
    }

    public String getCompanyId() {
        return licenseInfo.getCompanyID();
    }

    public String getAppId() {
        return licenseInfo.getAppID();
    }

    /** The app's licence as handed to initialize, base64 (empty without one). */
    public String getLicenseData() {
        // The licence string's bytes in the platform's default charset are base64-encoded on every
        // call.
        return TextUtils.isEmpty(license) ? "" : SKUtil.bin2b64(license.getBytes());
    }

    // ---- CERT: CertRequester ----

    public void requestCertAction(int requestCode, int policyMode, String policyList, SKCallback.MessageCallback callback) {
        cert().requestAuth(requestCode, policyMode, policyList, callback);
    }

    public void requestSign(int requestCode, String subjectDn, byte[] data, int authType, boolean useLocalSign,
            int policyMode, String policyList, SKCallback.SignCallback callback) {
        cert().requestSign(requestCode, subjectDn, data, authType, useLocalSign, policyMode, policyList, callback);
    }

    public void issueCert(String referenceNumber, String authCode, int validity, SKCallback.MessageCallback callback) {
        cert().requestReferenceCode(referenceNumber, authCode, validity, callback);
    }

    public void requestOtp(String otpId, String otpSvrPub, String otpSvrRand, SKCallback.OtpCallback callback) {
        cert().requestOtp(otpId, otpSvrPub, otpSvrRand, callback);
    }

    public void requestOtpRegister(String otpId, String otpSvrPub, String otpSvrRand, SKCallback.OtpCallback callback) {
        cert().requestOtpRegister(otpId, otpSvrPub, otpSvrRand, callback);
    }

    public String getAuthString(String policy, boolean useSsp) {
        return cert().getAuthString(policy, useSsp);
    }

    public String extractParam(String data, String key) {
        return cert().extractParam(data, key);
    }

    public byte[] signWithRsa(byte[] data) {
        return cert().signWithRsa(data);
    }

    public void runJson(JSONObject json, SKCallback.SKResultCallback callback) {
        cert().requestJsonSign(json, callback);
    }

    // ---- FIDO: FidoClient ----

    public void fidoRegister(Context context, String userId, SKCallback.MessageCallback callback) {
        fido(context).register(context, userId, callback);
    }

    public void fidoAuthenticate(Context context, String userId, boolean useCompactSign, SKCallback.MessageCallback callback) {
        fido(context).authenticate(context, userId, useCompactSign, callback);
    }

    public void fidoConfirmTransaction(Context context, String userId, String message, SKCallback.MessageCallback callback) {
        fido(context).confirmTransaction(context, userId, message, callback);
    }

    public void fidoDeregister(Context context, String userId, SKCallback.MessageCallback callback) {
        fido(context).deregister(context, userId, callback);
    }

    public byte[] fidoSign(byte[] data) {
        // Returns null when no FIDO client exists; it does not create one.
        return fidoClient == null ? null : fidoClient.sign(data);
    }

    public String getFidoPublicKey() {
        return fidoClient == null ? null : fidoClient.getPublicKey();
    }

    public void bindFido(Context context) {
        // Does nothing only when there is neither a client nor a context; otherwise it may create
        // the client first.
        if (fidoClient != null || context != null) {
            fido(context).setActivity(context);
        }
    }

    public void setFidoActivityClass(Class<?> activityClass) {
        fidoActivityClass = activityClass;
        if (fidoClient != null) {
            fidoClient.setActivityClass(activityClass);
        }
    }

    public void deliverFidoRequest(Bundle bundle) {
        // A request arriving before any FIDO client exists is dropped.
        if (fidoClient != null) {
            fidoClient.deliverRequest(bundle);
        }
    }
}
