package com.dalronia.openpass.interfacelib;

/**
 * Shared constants for the interface library. The String values are the JSON keys that
 * SKParamBuilder writes and SKResult reads. Renaming a constant is harmless, but changing its
 * string breaks any peer that still uses the old spelling. Int codes are compared by value, so two
 * constants in one group must not share a number unless one is an alias. RESULT_MESSAGE_ERROR_LIB
 * and RESULT_MESSAGE_ERROR_APP hold the same text, so only the result code tells those errors
 * apart. The CERT_VALIDITY values equal the number of years, for example 5 for five years, and go
 * to SKParamBuilder.setCertIssueInfo.
 */
public class SKConstant {
    /**
     * API versions written under VERSION. SKParamBuilder always sends API_V2. SKResult.getVersion
     * falls back to API_V1 when a result has no version key, so a result without the key is read
     * as version 1.
     */
    public static final int API_V1 = 1;     // ver1 API
    public static final int API_V2 = 2;     // ver2 API
    /**
     * Policy modes for SKParamBuilder.setPolicy. Each nonzero mode is a different single bit (1,
     * 16, 256 and the sign bit), so an OR of several still shows which ones were set. ALL is 0,
     * the value with no bit set.
     */
    public static final int POLICY_MODE_ALL = 0;
    public static final int POLICY_MODE_GENERAL_BUSINESS = 16;
    public static final int POLICY_MODE_GENERAL_PRIVATE = 1;
    public static final int POLICY_MODE_SECURITIES_ONLY = 256;
    /**
     * Integer.MIN_VALUE is the sign bit 0x80000000, so any combined mode that includes it is
     * negative. Test it with a bit mask, never with a greater-than-zero check.
     */
    public static final int POLICY_MODE_SPECIFIED_ONLY = Integer.MIN_VALUE;
    /**
     * Values for SKParamBuilder.setUIType and for the uiType argument of
     * SKFidoManager.setUIResourceFile.
     */
    public static final int UI_TYPE_A = 1;
    public static final int UI_TYPE_B = 2;
    public static final String MASKING_LENGTH = "dum_length";
    public static final String MASKING_DATA = "dum_data";


    /**
     * Request keys. PROCESS_LINK holds the int given to linkProcess, and AUTH_SELECT and
     * AUTH_ALLOW hold the two ints given to setAuthMethodOptions.
     */
    public static final String PROCESS_LINK = "link";
    public static final String AUTH_SELECT = "authSelect";
    public static final String AUTH_ALLOW = "authAllow";
    public static final String AUTH_ADDED = "addedAuthList";
    public static final String AUTH_REGISTERED = "regAuthList";

    // SKParamBuilder의 process Link에 설정값으로 사용된다.
    public static final int PROCESS_DISABLE_CHANGE_AUTH_METHOD_BTN = 0x01;

    /**
     * Each PROCESS flag is a separate bit (1, 2, 4, 8, 16), so flags are combined with OR into the
     * one int passed to linkProcess. For example, 0x01 | 0x08 sends 9. A new flag needs the next
     * free bit, 0x20.
     */
    public static final int PROCESS_NO_DNCERT_SHOW_CERTLIST = 0x02;

    public static final int PROCESS_ENABLE_CERT_MENU_BTN = 0x04;


    public static final int PROCESS_REGISTER_AUTH_METHOD_IF_NOT_EXIST = 0x08;

    public static final int PROCESS_SELECT_OTHER_CERT = 0x10;

    // SKParamBuilder의 AuthSelect에 설정값으로 사용된다.
    public static final int AUTH_ALL = 0;

    /**
     * AUTH_ALL is 0, so selecting all methods means sending no bits. The other values are single
     * bits: AUTH_PW | AUTH_PIN sends 3.
     */
    public static final int AUTH_PW = 0x01;

    public static final int AUTH_PIN = 0x02;

    public static final int AUTH_BIO = 0x04;

    public static final int AUTH_PATTERN = 0x08;

    // 인증방법 타입 값
    public static final int AUTH_TYPE_ALL = 0x0A;

    /**
     * These type values are plain codes from 10 to 14, not bits, so OR-ing them gives meaningless
     * numbers. They never equal the AUTH_ select values 0, 1, 2, 4 and 8, so one set cannot stand
     * in for the other.
     */
    public static final int AUTH_TYPE_PASSWORD = 0x0B;

    public static final int AUTH_TYPE_PIN = 0x0C;

    public static final int AUTH_TYPE_FINGERPRINT = 0x0D;

    public static final int AUTH_TYPE_PATTERN = 0x0E;

    // 사용자 인증시 사용가능한 AuthAllow 옵션
    public static final int OPTION_NONE = 0;

    // 객체 정보
    public static final String APP_VERSION = "appVersion";


    // 내부 토큰 발급시 발행 세션 정보
    public static final String CLIENT_NONCE = "clientNonce";

    public static final String OPENPASS_NONCE = "openpassNonce";

    public static final String OPENPASS_PUBLICKEY = "openpassPublicKey";

    public static final String LOGIN_DATA = "loginData";

    public static final String LOGIN_DATA_PUBLIC_KEY = "loginDataPublicKey";

    /**
     * Intent를 통해 Caller에게 전달하는 결과에 사용되는 KEY
     */
    public static final String PENDING_ACTIVITY = "pendingActivity";

    /**
     * Intent를 통해 Caller에게 전달하는 결과에 사용되는 KEY
     */
    public static final String ZIP_FILE_PATH = "zipFilePath";

    // API의 모든 결과에 사용되는 KEY
    public static final String UI_TYPE = "ui";

    // API의 모든 결과에 사용되는 KEY
    public static final String USE_TRUST_ZONE = "useTrustZone";

    /**
     * Intent를 통해 Caller에게 전달되는 요청 구분 값에 사용되는 KEY
     */
    public static final String REQUEST_CODE = "requestCode";

    /**
     * Intent의 결과값 전달에 사용되는 KEY
     */
    public static final String RESULT_MESSAGE = "resultMessage";

    /**
     * Intent의 결과값 전달에 사용되는 KEY
     */
    public static final String RESULT_DATA = "resultData";

    /**
     * Intent의 결과값 전달에 사용되는 KEY
     */
    public static final String RESULT_CODE = "resultCode";

    /**
     * API 결과 메시지
     */
    public static final String RESULT_MESSAGE_OK = "성공";

    /**
     * API 결과 메시지
     */
    public static final String RESULT_MESSAGE_FAIL = "실패";

    /**
     * API 결과 메시지
     */
    public static final String RESULT_MESSAGE_INVALID_LICENSE = "라이센스 검증 실패";

    /**
     * API 결과 메시지
     */
    public static final String RESULT_MESSAGE_INVALID_PASSWORD = "잘못된 비밀번호";

    /**
     * API 결과 메시지
     */
    public static final String RESULT_MESSAGE_ERROR_PARAM = "파라미터 오류";

    /**
     * API 결과 메시지
     */
    public static final String RESULT_MESSAGE_ERROR_LIB = "오류";

    /**
     * API 결과 메시지
     */
    public static final String RESULT_MESSAGE_ERROR_APP = "오류";

    /**
     * API 결과 메시지
     */
    public static final String RESULT_MESSAGE_ERROR_NO_CERTIFICATE = "인증서 없음";

    /**
     * API 결과 메시지
     */
    public static final String RESULT_MESSAGE_ERROR_NOT_INSTALL = "MyPass 앱 미설치";
    /**
     * API 결과 메시지
     */
    public static final String RESULT_MESSAGE_ERROR_TIME_OUT = "MyPass 서비스 응답 없음";

    /**
     * API 결과 코드 - 실패
     */
    public static final int RESULT_CODE_FAIL = -1;

    /**
     * API 결과 코드 - 성공
     */
    public static final int RESULT_CODE_OK = 0;
    /**
     * API 결과 코드 - 파라미터 오류
     */
    public static final int RESULT_CODE_ERROR_PARAM = 1100;

    /**
     * API 결과 코드 - MyPass앱 미설치
     */
    public static final int RESULT_CODE_ERROR_NOT_INSTALL = 1103;

    /**
     * API 결과 코드 - MyPass 서비스 응답 없음
     */
    public static final int RESULT_CODE_ERROR_TIME_OUT = 1104;

    /**
     * API 결과 코드 - 인증서 없음
     */
    public static final int RESULT_CODE_ERROR_NO_CERTIFICATE = 1105;

    /**
     * API 결과 코드 - 보안세션 수립 실패
     */
    public static final int RESULT_CODE_FAIL_TO_MAKE_SECURE_SESSION = 1107;

    /**
     * API 결과 코드 - 세션 만료
     */
    public static final int RESULT_CODE_ERROR_SESSION_EXPIRED = 1108;

    /**
     * API 결과 코드 - 인가된 앱이 아님
     */
    public static final int RESULT_CODE_ERROR_UNKNOWN_CALLER_APP = 1109;

    /**
     * API 결과 코드 - MyPass 앱 업데이트 필요
     */
    public static final int RESULT_CODE_ERROR_NEED_UPDATE = 1110;

    /**
     * API 결과 코드 - MyPass 미설정
     */
    public static final int RESULT_CODE_ERROR_APP_DISABLED = 1111;

    /**
     * API 결과 코드 - 이미 설정되었음
     */
    public static final int RESULT_CODE_ERROR_ALREADY_EXIST = 1112;

    public static final int RESULT_CODE_ERROR_NO_AUTH_METHOD = 1113;

    /**
     * 1400 sits outside the 11xx range and is declared before 1201. Codes are matched by value, so
     * declaration order carries no meaning. SKResult.getResultCode returns -1, the same as
     * RESULT_CODE_FAIL, when the code key is missing, so an absent code reads as plain failure.
     */
    public static final int RESULT_CODE_CLEAR = 1400;

    /**
     * API 결과 코드 - 라이센스 검증 실패
     */
    public static final int RESULT_CODE_INVALID_LICENSE = 1201;

    /**
     * API 결과 코드 - UI 리소스 미존재
     */
    public static final int RESULT_CODE_NOT_EXIST_UI_RESOURCE = 1202;

    /**
     * API 결과 코드 - 인가되지 않은 앱
     */
    public static final int RESULT_CODE_NOT_PERMISSIONS = 1301;

    /**
     * API 결과 코드 - 지문 인증 지원 안함
     */
    public static final int RESULT_CODE_NOT_SUPPORT_FINGERPRINT = 1302;

    /**
     * API 결과 코드 - 지문 등록 안됨
     */
    public static final int RESULT_CODE_NOT_REGISTER_FINGERPRINT = 1303;

    /**
     * API 결과 코드 - 지문 인식 기다림
     */
    public static final int RESULT_CODE_WAITING_FINGERPRINT = 1500;

    /**
     * API 결과 코드 - 지문 인식 실패 메시지
     */
    public static final int RESULT_CODE_FINGERPRINT_MESSAGE = 1501;

    /**
     * API 결과 코드 - 지문 인식 에러
     */
    public static final int RESULT_CODE_FINGERPRINT_ERROR = 1502;

    /**
     * API 결과 코드 - 지문 인식 실패
     */
    public static final int RESULT_CODE_FINGERPRINT_FAILED = 1503;

    /**
     * API 결과 코드 - 사용자 취소
     */
    public static final int RESULT_CODE_USER_CANCELED = 1600;

    /**
     * SKResult.getCertAuthMethod reads an int under whatever key it is given and returns 0 when
     * the key is absent or not numeric. A missing field and a stored 0 therefore look the same.
     */
    public static final String AUTH_FAIL_COUNT = "authFailCount";

    public static final String PASSWORD_YN = "passwordYn";

    public static final String PIN_YN = "pinYn";

    public static final String FINGER_YN = "fingerYn";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String AUTH_CODE = "authCode";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String COMPANY_ID = "companyId";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String MTS_APP_ID = "mtsAppId";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String UI_RESOURCE_VERSION = "uiResourceVersion";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String EXPIRED_TIME = "expiredTime";

    /**
     * IS_EXPIRED_TIME and IS_EXPIRED are separate keys, so a value written under one is never
     * found under the other.
     */
    public static final String IS_EXPIRED_TIME = "isExpiredTime";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String IS_EXPIRED = "isExpired";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String IS_TRUSTZONE = "isTrustzone";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String CLIENT_PUBLIC_KEY = "clientPublicKey";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String B64_LICENSE_DATA = "b64LicenseData";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String CLIENT_PACKAGE_NAME = "clientPackageName";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String SUBJECT_NAME = "subjectName";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String ISSUER_CN = "issuerCn";
    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String ISSUER_ORG = "issuerOrg";
    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String ISSUER_NAME = "issuerName";
    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String CERT_PERIOD_FROM = "certPeriodFrom";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String CERT_PERIOD_TO = "certPeriodTo";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String VID_MSG_HEX = "voidMsgHex";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String ENCRYPTED_MESSAGE_DIGEST = "encMD";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String PUBLIC_KEY_HEX = "publicKeyHex";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String SERIAL_NUMBER_INT = "serialNumberInt";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String SIGNATURE_ALGORITHM = "signatureAlgorithm";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String NOT_BEFORE = "notBefore";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String NOT_AFTER = "notAfter";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String CERT_HASH_HEX = "certHashHex";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String CERT_HASH_SHA1_HEX = "certHashSha1Hex";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String VERSION = "version";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String CERTIFICATE_DATA = "certificateData";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String VALIDITY = "validity";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String OID = "oid";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String CERT_TYPE = "certType";

    /**
     * 인증서 발급 요청 시 유효기간(1년) 설정 값
     */
    public static final int CERT_VALIDITY_1YEAR = 1;

    /**
     * 인증서 발급 요청 시 유효기간(5년) 설정 값
     */
    public static final int CERT_VALIDITY_5YEAR = 5;

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String POLICY = "policy";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String POLICY_NUM = "policyNum";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String SUBJECT_DN = "subjectDn";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String ISSUER_DN = "issuerDn";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String CERT_PASSWORD = "certPassword";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String CERTIFICATE_LIST = "certificateList";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String LAST_AUTH_TYPE = "lastAuthType";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String REFERENCE_NUMBER = "referenceNumber";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String POLICY_LIST = "policyList";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String AUTH_TYPE = "authType";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String POLICY_MODE = "policyMode";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String OTP_VALUE = "otpValue";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String AUTH_USED = "selectedAuthType";

    /**
     * Intent를 통해 Caller에게 전달되는 결과값이 들어있는 Dictionary Object 에 사용되는 KEY 값
     */
    public static final String OTP_ID = "otpId";
    /**
     * These strings are shorter than the constant names, and peers match the strings, not the
     * names. The same holds for VID_MSG_HEX, whose string is "voidMsgHex".
     */
    public static final String OTP_CLI_PUBKEY = "otpCliPub";
    public static final String OTP_SVR_PUBKEY = "otpSvrPub";
    public static final String OTP_SVR_RANDOM = "otpSvrRand";
    public static final String ENCRYPTED_PLAIN_TEXT = "encryptedPlainText";
    public static final String PLAIN_TEXT = "plainText";
    /**
     * DATA is the key that SKParamBuilder.setPlainText fills. PLAIN_TEXT is a different key and is
     * not read in its place.
     */
    public static final String DATA = "data";
    public static final String SIGN_DATA = "signData";

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_UNDEFINED = -1;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_HEALTHCHECK = 9000;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_INIT = 101;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_SET_UI_RESOURCE_FILE = 102;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_GET_CERTIFICATE_LIST = 103;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_ZENVOTRO_FULL_SIGN = 104;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_CMS_FULL_SIGN = 106;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_CMS_COMPACT_SIGN = 107;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_RANDOM_ZENVOTRO = 109;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_GET_UI_RESOURCE_VERSION = 110;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_IMPORT_CERT = 111;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_EXPORT_CERT = 112;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_USE_HISTORY_CERT = 113;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_REGISTER_PASSWORD_CERT = 114;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_CHANGE_PASSWORD_CERT = 115;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_REMOVE_PASSWORD_CERT = 116;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_REGISTER_PIN_CERT = 117;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_CHANGE_PIN_CERT = 118;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_REMOVE_PIN_CERT = 119;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_REGISTER_FINGER_CERT = 120;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_REMOVE_FINGER_CERT = 121;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_SET_APP_PASSWORD = 123;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_CERT_DETAIL = 124;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_REGISTER_DEVICE = 125;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_ISSUE_CERT = 126;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_UPDATE_CERT = 127;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_IDENTIFY_CERT = 128;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_REMOVE_APP_PASSWORD = 129;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_REMOVE_CERT = 130;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_GET_MYPASS_VERSION = 133;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    @Deprecated
    public static final int REQUEST_CODE_GET_OPENPASS_VERSION = 133;
    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_RANDOM_CMS = 134;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_RANDOM_HASH_ZENVOTRO = 137;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_RANDOM_HASH_CMS = 138;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_COMPACT_SIGN_WITH_CERT = 139;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_ISSUE_CERT_WITH_INFO = 132;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_REGISTER_PATTERN_CERT = 141;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_CHANGE_PATTERN_CERT = 142;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_REMOVE_PATTERN_CERT = 143;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_REGISTER_FINGER_OTP = 220;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_REMOVE_FINGER_OTP = 221;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_REGISTER_PIN_OTP = 217;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_CHANGE_PIN_OTP = 218;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_USE_HISTORY_OTP = 213;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_OTP_DETAIL = 224;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_ISSUE_OTP = 226;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_REMOVE_OTP = 230;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_REGISTER_PATTERN_OTP = 241;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_CHANGE_PATTERN_OTP = 242;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_REMOVE_PATTERN_OTP = 243;

    /**
     * Intent를 통해 Caller에게 전달되는 이벤트 값에 사용되는 KEY 값
     */
    public static final int REQUEST_CODE_MAKE_OTP_VALUE = 244;

    /**
     * Request codes must stay unique, since a switch cannot hold two equal case labels. The only
     * shared value is 133, where the deprecated REQUEST_CODE_GET_OPENPASS_VERSION aliases
     * REQUEST_CODE_GET_MYPASS_VERSION. REQUEST_CODE_UNDEFINED (-1) equals what
     * SKResult.getRequestCode returns when the key is missing. Declaration order is not numeric:
     * 132 follows 139, and 150 precedes 135.
     */
    public static final int REQUEST_CODE_COMPACT_SIGN_HASH = 150;

    public static final int REQUEST_CODE_COMPACT_SIGN_HASH_WITH_CERT = 151;

    public static final int REQUEST_CODE_SIGN_HASH_ZENVOTRO = 135;

    public static final int REQUEST_CODE_SIGN_HASH_CMS = 136;

    /**
     * 11 lies outside both the 1xx certificate range and the 2xx OTP range. In the 2xx range each
     * OTP code is its certificate counterpart plus 100, for example 120 to 220 and 141–143 to
     * 241–243. MAKE_OTP_VALUE (244) has no certificate counterpart, and HEALTHCHECK uses 9000.
     */
    public static final int REQUEST_CODE_FIDO = 11;
}
