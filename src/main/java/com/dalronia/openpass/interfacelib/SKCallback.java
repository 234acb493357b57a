package com.dalronia.openpass.interfacelib;

import java.util.Vector;

/**
 * 콜백 인터페이스와 등록된 콜백을 관리하는 클래스.
 */
public class SKCallback {
    /**
     * 행위 종료 후 결과 메시지를 받을 콜백. requestCertAction, fetchMyPassVersion 등의 작업 시 사용됩니다.
     */
    public interface MessageCallback {
        void onResult(int resultCode, int subCode, String message);
    }

    /**
     * 초기화(initMyPass) 결과를 받는 콜백: (요청 코드, 결과 코드, 메시지).
     */
    public interface ActionCallback extends MessageCallback {
    }

    /**
     * 버전 조회(getMyPassVersion) 결과를 받는 콜백: (요청 코드, 결과 코드, 버전).
     */
    public interface VersionCallback extends MessageCallback {
    }

    /**
     * 인증서 전자서명 후 결과를 받는 콜백.
     */
    public interface SignCallback {
        void onResult(int resultCode, int subCode, String message, String signedData, String certInfo, boolean isIndependent);
    }

    /**
     * 인증서 목록 조회 후 콜백.
     */
    public interface CertListCallback {
        void onResult(int resultCode, int subCode, String message, Vector<CertInfo> certs);
    }

    /**
     * OTP 요청 후 콜백.
     */
    public interface OtpCallback {
        void onResult(int resultCode, int subCode, String message, String otp, String serial, String expiry);
    }

    /**
     * JSON 기반 통합 요청 후 콜백.
     */
    public interface SKResultCallback {
        void onResult(SKResult result);
    }

    /**
     * Nulls all five slots together, so none of them keeps its previous callback.
     */
    public static void clearCallbacks() {
        messageCallback = null;
        signCallback = null;
        certListCallback = null;
        otpCallback = null;
        skResultCallback = null;
    }

    /**
     * Same effect as clearCallbacks; it does nothing else.
     */
    public static void reset() {
        clearCallbacks();
    }

    /**
     * These slots are public and static, so each callback type has one process-wide slot, and
     * assigning a new callback replaces the previous one.
     */
    public static MessageCallback messageCallback;
    public static SignCallback signCallback;
    public static CertListCallback certListCallback;
    public static OtpCallback otpCallback;
    public static SKResultCallback skResultCallback;
}
