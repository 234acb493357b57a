package com.dalronia.openpass.interfacelib;

import android.content.Context;
import android.util.Log;

import com.dalronia.openpass.interfacelib.fido.SKCore;

import java.util.Vector;

import org.json.JSONObject;

/**
 * SK 인증서 관리 클래스.<br>
 * 이 클래스의 메서드를 통해 마이패스(SK MyPass) 인증서 관련 기능을 사용할 수 있습니다.<br>
 * 모든 메서드는 static으로 제공되며, {@link SKCore} 싱글톤을 경유합니다.
 */
public class SKCertManager {

    /**
     * Log tag used by run() when the callback is null.
     */
    public static final String TAG = "[MyPass]SKCertManager";

    /** 실전 모드 */
    public static final int LAUNCH_MODE_REAL = 1;
    /** 테스트 모드 */
    public static final int LAUNCH_MODE_TEST = 2;

    /**
     * 전달 받은 인자값을 브릿지 클래스에 전달하여 각 행위에 맞는 페이지를 호출합니다.
     *
     * @param nLaunchMode   실행 모드. {@link #LAUNCH_MODE_REAL} 또는 {@link #LAUNCH_MODE_TEST}
     * @param requestCode   요청 식별을 위한 int 값
     * @param json          추가 데이터
     * @param callback    결과 리턴 핸들러
     */
    public static void callMyPassPage(int nLaunchMode, int requestCode, String json, SKCallback.MessageCallback callback) {
        // The callback is passed on unchecked, unlike in run().
        SKCore.getInstance().requestCertAction(nLaunchMode, requestCode, json, callback);
    }

    /** @deprecated {@link #callMyPassPage(int, int, String, SKCallback.MessageCallback)}를 사용하세요. */
    @Deprecated
    public static void callMyPassPage(int nLaunchMode, int requestCode, String json, final OnResultListener resultListener) {
        // resultListener is only dereferenced when a result arrives, so passing null fails then,
        // not at this call. The same holds for every deprecated listener adapter in this class.
        SKCore.getInstance().requestCertAction(nLaunchMode, requestCode, json, new SKCallback.MessageCallback() {
            @Override
            public void onResult(int resultCode, int subCode, String message) {
                resultListener.onResult(resultCode, subCode, message);
            }
        });
    }

    /** @deprecated {@link #callMyPassPage(int, int, String, SKCallback.MessageCallback)}를 사용하세요. */
    @Deprecated
    public static void callOpenPassPage(int nLaunchMode, int requestCode, String json, SKCallback.MessageCallback callback) {
        // Alias that behaves exactly like callMyPassPage with a MessageCallback.
        callMyPassPage(nLaunchMode, requestCode, json, callback);
    }

    /**
     * 인증서 서비스의 내부 상태를 해제합니다.
     */
    public static void clear() {
        // Releases only the CERT service, the same service type that isInitialized() checks.
        SKCore.getInstance().releaseManager(SKCore.ServiceType.CERT);
    }

    /**
     * 전달 받은 데이터로 compact 서명 값을 생성합니다.
     *
     * @param data 입력 데이터
     * @return 결과 데이터
     */
    public static byte[] compactSign(byte[] data) {
        // Returns exactly what SKCore.signWithRsa yields for the data, with no further processing
        // here.
        return SKCore.getInstance().signWithRsa(data);
    }

    /** 마이패스 버전을 조회합니다. */
    public static void getMyPassVersion(Context context, SKCallback.MessageCallback callback) {
        // Passes true, as does the deprecated listener overload below, so every version lookup
        // goes through the same call.
        SKCore.getInstance().fetchMyPassVersion(context, true, callback);
    }

    /** @deprecated {@link #getMyPassVersion(Context, SKCallback.MessageCallback)}를 사용하세요. */
    @Deprecated
    public static void getOpenPassVersion(Context context, SKCallback.MessageCallback callback) {
        getMyPassVersion(context, callback);
    }

    /** @deprecated {@link #getMyPassVersion(Context, SKCallback.MessageCallback)}를 사용하세요. */
    @Deprecated
    public static void getOpenPassVersion(Context context, final OnResultListener resultListener) {
        SKCore.getInstance().fetchMyPassVersion(context, true, new SKCallback.MessageCallback() {
            @Override
            public void onResult(int resultCode, int subCode, String message) {
                resultListener.onResult(resultCode, subCode, message);
            }
        });
    }

    /**
     * 전달받은 값으로 토큰을 조회합니다.
     *
     * @param json 입력 문자열
     * @param key 조회 키값
     * @return 조회된 토큰
     */
    public static String getToken(String json, String key) {
        return SKCore.getInstance().extractParam(json, key);
    }

    /** 마이패스 모듈을 초기화 합니다. */
    public static int initMyPass(Context context, String packageName, int launchMode, SKCallback.MessageCallback callback) {
        // The int comes straight from SKCore.initialize. The callback is handed on as well, so
        // callers can get both a return code and a callback result.
        return SKCore.getInstance().initialize(context, packageName, launchMode, callback);
    }

    /** @deprecated {@link #initMyPass(Context, String, int, SKCallback.MessageCallback)}를 사용하세요. */
    @Deprecated
    public static int initOpenPass(Context context, String packageName, int launchMode, SKCallback.MessageCallback callback) {
        return initMyPass(context, packageName, launchMode, callback);
    }

    /** @deprecated {@link #initMyPass(Context, String, int, SKCallback.MessageCallback)}를 사용하세요. */
    @Deprecated
    public static int initOpenPass(Context context, String packageName, int launchMode, final OnResultListener resultListener) {
        return initMyPass(context, packageName, launchMode, new SKCallback.MessageCallback() {
            @Override
            public void onResult(int resultCode, int subCode, String message) {
                resultListener.onResult(resultCode, subCode, message);
            }
        });
    }

    /** 마이패스 앱을 설치합니다. */
    public static void installMyPass() {
        SKCore.getInstance().openPlayStore();
    }

    /** @deprecated {@link #installMyPass()}를 사용하세요. */
    @Deprecated
    public static void installOpenPass() {
        installMyPass();
    }

    /** 모듈이 초기화되어 있는지 확인합니다. */
    public static boolean isInitialized() {
        // Reports on the CERT service only.
        return SKCore.getInstance().hasManager(SKCore.ServiceType.CERT);
    }

    /**
     * 인증서를 발급합니다.
     *
     * @param data  전달 데이터
     * @param cert  전달 데이터
     * @param flag  옵션 값
     * @param callback 결과 리턴 핸들러
     */
    public static void issue(String data, String cert, int flag, SKCallback.MessageCallback callback) {
        // Issuance goes through SKCore.issueCert with the arguments unchanged.
        SKCore.getInstance().issueCert(data, cert, flag, callback);
    }

    /** @deprecated {@link #issue(String, String, int, SKCallback.MessageCallback)}를 사용하세요. */
    @Deprecated
    public static void issue(String data, String cert, int flag, final OnResultListener resultListener) {
        SKCore.getInstance().issueCert(data, cert, flag, new SKCallback.MessageCallback() {
            @Override
            public void onResult(int resultCode, int subCode, String message) {
                resultListener.onResult(resultCode, subCode, message);
            }
        });
    }

    /**
     * OTP 값을 생성합니다.
     *
     * @param authCode 인증 코드
     * @param data 추가 데이터
     * @param cert 전달 데이터
     * @param callback OTP 콜백 핸들러
     */
    public static void makeOTPValue(String authCode, String data, String cert, SKCallback.OtpCallback callback) {
        // Both OTP methods report through OtpCallback. This one calls requestOtp, while
        // registerOTP calls requestOtpRegister.
        SKCore.getInstance().requestOtp(authCode, data, cert, callback);
    }

    /** OTP를 등록합니다. */
    public static void registerOTP(String authCode, String data, String cert, SKCallback.OtpCallback callback) {
        SKCore.getInstance().requestOtpRegister(authCode, data, cert, callback);
    }

    /** OTP ID를 요청합니다. */
    public static String requestOTPId(String key, boolean flag) {
        // Returns synchronously, unlike the OTP calls above, which answer through OtpCallback.
        return SKCore.getInstance().getAuthString(key, flag);
    }

    /**
     * 저장된 상태를 복원합니다.
     *
     * @param context 컨텍스트
     * @param packageName 호출 패키지명
     * @param launchMode 실행 모드
     * @return 복원 결과
     */
    public static int restoreInstanceState(Context context, String packageName, int launchMode) {
        // Unlike initMyPass this takes no callback. The only outcome is the int returned by
        // SKCore.prepare.
        return SKCore.getInstance().prepare(context, packageName, launchMode);
    }

    /**
     * JSON 요청으로 마이패스 기능을 수행합니다.
     *
     * @param jsonRequest API 파라미터 JSON 객체
     * @param callback   결과 리턴 핸들러
     */
    public static void run(JSONObject jsonRequest, SKCallback.SKResultCallback callback) {
        // This is the only entry point here that checks its callback. With a null callback the
        // request never reaches SKCore and this log line is the only trace. jsonRequest itself is
        // not checked.
        if (callback != null) {
            SKCore.getInstance().runJson(jsonRequest, callback);
            return;
        }
        Log.e(TAG, "Callback is null");
    }

    /**
     * UI 리소스 파일을 설정합니다.
     *
     * @param launchMode 실행 모드
     * @param callback  결과 리턴 핸들러
     */
    public static void setUIResourceFile(int launchMode, SKCallback.MessageCallback callback) {
        // Without a file path this goes to requestUiResourceVersion. The overload that takes a
        // path uses setUiResourceFile instead.
        SKCore.getInstance().requestUiResourceVersion(launchMode, callback);
    }

    /** @deprecated {@link #setUIResourceFile(int, SKCallback.MessageCallback)}를 사용하세요. */
    @Deprecated
    public static void setUIResourceFile(int launchMode, final OnResultListener resultListener) {
        SKCore.getInstance().requestUiResourceVersion(launchMode, new SKCallback.MessageCallback() {
            @Override
            public void onResult(int resultCode, int subCode, String message) {
                resultListener.onResult(resultCode, subCode, message);
            }
        });
    }

    /**
     * 지정한 경로의 UI 리소스 파일을 설정합니다.
     *
     * @param filePath ui 파일 경로
     * @param launchMode 실행 모드
     * @param callback   결과 리턴 핸들러
     */
    public static void setUIResourceFile(String filePath, int launchMode, SKCallback.MessageCallback callback) {
        SKCore.getInstance().setUiResourceFile(filePath, launchMode, callback);
    }

    /** @deprecated {@link #setUIResourceFile(String, int, SKCallback.MessageCallback)}를 사용하세요. */
    @Deprecated
    public static void setUIResourceFile(String filePath, int launchMode, final OnResultListener resultListener) {
        SKCore.getInstance().setUiResourceFile(filePath, launchMode, new SKCallback.MessageCallback() {
            @Override
            public void onResult(int resultCode, int subCode, String message) {
                resultListener.onResult(resultCode, subCode, message);
            }
        });
    }

    /**
     * 에러 코드에 따라 설치(1103), 업데이트(1110), 활성화(1111) 안내 팝업을 표시 합니다.
     *
     * @param errorCode  팝업 표시를 위한 에러 코드
     */
    public static void showErrorPopup(int errorCode) {
        // Only 1103 (install), 1110 (update) and 1111 (enabling) show a prompt. Any other code
        // returns before SKCore.getInstance() is called, so a code such as 1200 does nothing at
        // all.
        SKCore core;
        SKCore.InstallPrompt promptType;
        if (errorCode == SKConstant.RESULT_CODE_ERROR_NOT_INSTALL) {
            core = SKCore.getInstance();
            promptType = SKCore.InstallPrompt.INSTALL;
        } else if (errorCode != SKConstant.RESULT_CODE_ERROR_NEED_UPDATE) {
            if (errorCode != SKConstant.RESULT_CODE_ERROR_APP_DISABLED) {
                return;
            }
            core = SKCore.getInstance();
            promptType = SKCore.InstallPrompt.ENABLING;
        } else {
            core = SKCore.getInstance();
            promptType = SKCore.InstallPrompt.UPDATE;
        }
        core.showInstallPrompt(promptType);
    }

    /**
     * 전자서명을 요청합니다.
     *
     * @param id 요청 값
     * @param authCode 인증 코드
     * @param data 서명 원문 데이터
     * @param flag 서명 옵션
     * @param signType 서명 옵션
     * @param certCount 서명 옵션
     * @param cert 전달 데이터
     * @param callback 서명 콜백 핸들러
     */
    public static void sign(int id, String authCode, byte[] data, int flag, boolean signType, int certCount, String cert, SKCallback.SignCallback callback) {
        SKCore.getInstance().requestSign(id, authCode, data, flag, signType, certCount, cert, callback);
    }

    /** @deprecated {@link #sign(int, String, byte[], int, boolean, int, String, SKCallback.SignCallback)}를 사용하세요. */
    @Deprecated
    public static void sign(int id, String authCode, byte[] data, int flag, boolean signType, int certCount, String cert, final OnSignListener signListener) {
        SKCore.getInstance().requestSign(id, authCode, data, flag, signType, certCount, cert, new SKCallback.SignCallback() {
            @Override
            public void onResult(int resultCode, int subCode, String message, String signData, String certInfo, boolean hasCert) {
                // Arguments are passed by position: hasCert here is the value SignCallback
                // declares as isIndependent.
                signListener.onResult(resultCode, subCode, message, signData, certInfo, hasCert);
            }
        });
    }

    /** @deprecated {@link SKCallback.MessageCallback}를 사용하세요. */
    @Deprecated
    public interface OnResultListener {
        /**
         * Same signature as SKCallback.MessageCallback. The deprecated overloads wrap it in one
         * before calling SKCore.
         */
        void onResult(int resultCode, int subCode, String message);
    }

    /** @deprecated {@link SKCallback.SignCallback}를 사용하세요. */
    @Deprecated
    public interface OnSignListener {
        /**
         * Mirrors SKCallback.SignCallback parameter for parameter.
         */
        void onResult(int resultCode, int subCode, String message, String signedData, String certInfo, boolean isIndependent);
    }

    /** @deprecated {@link SKCallback.CertListCallback}를 사용하세요. */
    @Deprecated
    public interface OnCertListListener {
        /**
         * Mirrors SKCallback.CertListCallback. No method in this class accepts it.
         */
        void onResult(int resultCode, int subCode, String message, Vector<CertInfo> certs);
    }

    /** @deprecated {@link SKCallback.OtpCallback}를 사용하세요. */
    @Deprecated
    public interface OnOtpListener {
        /**
         * Mirrors SKCallback.OtpCallback. No method in this class accepts it.
         */
        void onResult(int resultCode, int subCode, String message, String otp, String serial, String expiry);
    }
}
