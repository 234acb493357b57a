/*
 * Shared constants for the FIDO flow: host package and activity names, intent extra keys, result
 * codes, operation names, server endpoint paths, message field names, request codes 1 to 7 and
 * host error codes. Two methods convert between operation names and request codes. Codes 5 and 6
 * (PIN change and history) have no operation name.
 */
package com.dalronia.openpass.interfacelib.internal.fido;

import android.util.Log;

public class FidoConstants {
  /**
   * These four are not final, so other code can reassign them at runtime. The package name is
   * lowercased for the install check but used as is in setClassName.
   */
  public static String FIDO_PKG = "com.ahnlab.v3mobileplus";
  public static String FIDO_CLASS = "com.dalronia.openpasscore.FIDO.SelectAuthenticator";
  public static String FIDO_PINCHAGE = "com.dalronia.openpasscore.FIDO.PinChangeActivity";
  public static String FIDO_HISTORY = "com.dalronia.openpasscore.FIDO.FIDO_History";

  public static final String FINGER = "FINGER";
  public static final String PIN = "PIN";
  public static final String USERID = "USERID";
  public static final String APPID = "APPID";
  public static final String AUTHTYPE = "AUTHTYPE";
  public static final String REQMSG = "REQMSG";
  public static final String TCMSG = "TCMSG";
  public static final String OPERATION = "OPERATION";
  public static final String SESSION = "SESSION";
  /**
   * Success result code from the host; onActivityResult treats any other resultCode as a failure.
   */
  public static final int FIDO_RESULT_SUCCESS = 10;
  /**
   * Extra key names, distinct from the int result codes: "10" holds the success JSON, "12" and
   * "13" the AAID and key id from dereg selection, and "11" the failure error code.
   * FIDO_RESULT_FAIL (11) is the first argument FIDOActivity passes to messageCallback.onResult.
   */
  public static final String FIDO_RESULT_SUCCESS_CD = "10";

  public static final String FIDO_RESULT_SUCCESS_CD_AAID = "12";
  public static final String FIDO_RESULT_SUCCESS_CD_KEYID = "13";
  public static final int FIDO_RESULT_REGEDINFO = 12;
  public static final int FIDO_RESULT_FAIL = 11;
  public static final String FIDO_RESULT_FAIL_CD = "11";



  /**
   * codeToOperation returns exactly these strings; "ssign" has a name here, although startRequest
   * sends "auth" for simple sign.
   */
  public static final String FIDO_TYPE_REG = "reg";
  public static final String FIDO_TYPE_AUTH = "auth";
  public static final String FIDO_TYPE_TC = "tc";
  public static final String FIDO_TYPE_DEREG = "dereg";
  public static final String FIDO_TYPE_SSIGN = "ssign";

  /**
   * FIDOActivity appends the request paths to SKFidoManager.getUrl().
   */
  public static final String MTSREGREQ = "/MtsRegRequest";
  public static final String MTSREGRES = "/MtsRegResponse";
  public static final String MTSAUTHREQ = "/MtsAuthRequest";
  public static final String MTSAUTHRES = "/MtsAuthResponse";
  public static final String MTSTCREQ = "/MtsTCRequest";
  public static final String MTSTCRES = "/MtsTCResponse";
  public static final String MTSDEREGREQ = "/MtsDeRegRequest";
  public static final String MTSSIMPLEREQ = "/MtsSimpleAuthRequest";
  public static final String MTSSIMPLERES = "/MtsSimpleAuthResponse";

  public static final String MSG_KEY_OPERATION = "operation";
  public static final String MSG_KEY_AAID = "aaid";
  public static final String MSG_KEY_APP_ID = "appid";
  public static final String MSG_KEY_CONTENT = "content";
  public static final String MSG_KEY_CONTENT_TYPE = "contentType";
  public static final String MSG_KEY_COMPACT_SIGN_PUBKEY = "b64pk";
  public static final String MSG_KEY_CONTENT_ENCODING_TYPE = "contentEncodingType";
  public static final String MSG_KEY_KEYID = "b64keyid";
  public static final String MSG_KEY_USER_ID = "userid";
  public static final String MSG_KEY_APP_VERSION = "appversion";
  public static final String MSG_KEY_MOBILE_VERSION = "mobileversion";
  public static final String MSG_KEY_MOBILE_TYPE = "mobiletype";
  public static final String MSG_KEY_MOBILE_MODEL = "mobilemodel";
  public static final String MSG_KEY_AUTHENTICATION_MODE = "authenticationmode";
  public static final String MSG_KEY_KEYID_LIST = "keyidlist";

  /**
   * Used both as startActivityForResult request codes and as the AUTHTYPE value that startRequest
   * switches on.
   */
  public static final int REG_ACTIVITY_RES = 1;
  public static final int AUTH_ACTIVITY_RES = 2;
  public static final int TC_ACTIVITY_RES = 3;
  public static final int DEREG_ACTIVITY_RES = 4;
  public static final int CHANGE_ACTIVITY_RES = 5;
  public static final int HISTORY_RES = 6;
  public static final int SSIGN_ACTIVITY_RES = 7;

  public static final String TC_CONTENTTYPE_TEXT = "text/plain";
  public static final String TC_CONTENTTYPE_IMAGE = "image/png";

  /**
   * The onActivityResult switch compares these as exact strings, zero padding included, so any
   * other code falls through to the generic failure message.
   */
  public static final String CANCLE_CD = "0x0000002";            // 등록,인증,해지 취소
  public static final String AUTHFAIL_ERROR_CD = "0x0000004";     // 등록,인증,해지 인증 실패
  public static final String LOCAL_AUTHFAIL_ERROR_CD = "0x0000005"; // 사용자 인증 실패
  public static final String NETWORK_ERREOR_CD = "0x0000003";     // 등록,인증,해지 시 네트워크 문제
  public static final String NO_REG = "0x0000006";                 // 등록되지 않은 경우

  /**
   * Maps names to 1, 2, 3, 4 and 7; for example "tc" gives 3. An unknown name is logged and gives
   * -1, and a null name makes the String switch throw NullPointerException.
   */
  public static int operationToCode(String operation) {
    switch (operation) {
      case FIDO_TYPE_REG:
        return REG_ACTIVITY_RES;
      case FIDO_TYPE_AUTH:
        return AUTH_ACTIVITY_RES;
      case FIDO_TYPE_TC:
        return TC_ACTIVITY_RES;
      case FIDO_TYPE_DEREG:
        return DEREG_ACTIVITY_RES;
      case FIDO_TYPE_SSIGN:
        return SSIGN_ACTIVITY_RES;
      default:
        Log.e("getHostActivityCode", "Invalid Operation Type: " + operation);
        return -1;
    }
  }

  /**
   * Reverse of operationToCode; for example 7 gives "ssign". Codes 5, 6 and any other value are
   * logged and give "".
   */
  public static String codeToOperation(int code) {
    switch (code) {
      case REG_ACTIVITY_RES:
        return FIDO_TYPE_REG;
      case AUTH_ACTIVITY_RES:
        return FIDO_TYPE_AUTH;
      case TC_ACTIVITY_RES:
        return FIDO_TYPE_TC;
      case DEREG_ACTIVITY_RES:
        return FIDO_TYPE_DEREG;
      case SSIGN_ACTIVITY_RES:
        return FIDO_TYPE_SSIGN;
      default:
        Log.e("getOeprationType", "Invalid code: " + code);
        return "";
    }
  }
}
