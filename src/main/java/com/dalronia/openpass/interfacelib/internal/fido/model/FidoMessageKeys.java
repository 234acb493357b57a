/*
 * Collects the string constants used as operation names and as map keys in messages exchanged with
 * the server, plus a few numeric constants. FidoRequestTask reads the session and request-message
 * keys from the server's reply, and FidoResponseTask reads the error code and error message keys.
 * FidoResponseTask builds its outgoing map from literal strings, several equal to constants here,
 * so changing a constant does not change that request.
 */
package com.dalronia.openpass.interfacelib.internal.fido.model;

/**
 * Only static constants; nothing in it holds state.
 */
public class FidoMessageKeys {

    /**
     * Capitalised operation names, distinct from the lower-case operation values such as
     * OPERATION_REG further down; the two sets are not interchangeable as strings.
     */
    public static final String REGISTER      = "Register";
    public static final String AUTHENTICATE  = "Authenticate";
    public static final String DEREGISTER    = "Deregister";
    public static final String GET_INFO      = "GetInfo";
    public static final String GET_REGISTRATIONS  = "GetRegistrations";

    //파라미터 키
    public static final String APPID = "appID";

    /**
     * Keys are compared as exact, case-sensitive strings. SESSION_ID is sessionid, while APPID is
     * appID and KEY_ID is keyID, so the case must match what the other side sends.
     */
    public static final String SESSION_ID = "sessionid";

    public static final String USER_ID = "userid";

    public static final String USERNAME = "username";

    public static final String MOBILE_TYPE = "mobiletype";

    public static final String PUSH_ID = "pushid";

    public static final String ERROR_CODE = "errorcode";

    public static final String ERROR_MESSAGE = "errormessage";

    public static final String RP_WEB_SESSION = "rpwebsession";

    public static final String  AGENT_URL = "agenturl";

    public static final String  OPERATION = "operation";

    public static final String  OPERATION_REG = "reg";
    public static final String  REG_REQUEST_MSG = "regrequestmsg";

    public static final String  OPERATION_AUTH = "auth";
    public static final String  REG_RESPONSE_MSG = "regresponsemsg";

    public static final String  OPERATION_DEREG = "dereg";
    public static final String  DEREG_REQUEST = "deregrequest";
    public static final String  AUTH_REQUEST_MSG = "authrequestmsg";

    public static final String  OPERATION_DSIGN = "dsign";

    public static final String  AUTH_RESPONSE_MSG = "authresponsemsg";

    public static final String  ACTIVE_CODE = "activecode";

    /**
     * Holds the same string as ACTIVE_CODE, so both constants name one key.
     */
    public static final String  ACTIVE_CODE_ALT = "activecode";

    public static final String ARGS = "args";

    //UAF
    public static final String AUTHENTICATOR_INDEX_LOWER = "authenticatorindex";

    public static final String ATTESTATION_TYPE = "attestationType";

    public static final String FINAL_CHALLENGE = "finalChallenge";

    public static final String TARGET = "target";

    public static final String SOURCE = "source";

    public static final String VERSION = "version";

    public static final String USER_VERIFICATION = "userVerification";

    public static final String ASSERTION_SCHEME = "assertionScheme";

    public static final String ATTESTATION_TYPES = "attestationTypes";

    public static final String ASM_VERSION = "asmVersion";

    public static final String  TC_DISPLAY_CONTENT_TYPES = "tcDisplayContentTypes";

    public static final String DESCRIPTION = "descroption";

    public static final String  SUPPORTED_EXTENSION_IDS = "supportedExtensionIDs";

    public static final String ICON = "icon";

    public static final String  IS_ROAMING_AUTHENTICATOR  = "isRoamingAuthenticator";

    public static final String KEY_PROTECTION = "keyProtection";

    public static final String MATCHER_PROTECTION = "matcherProtection";

    public static final String  HAS_SETTINGS = "hasSettings";

    public static final String TITLE  = "title";

    public static final String IS_USER_ENROLLED = "isUserEnrolled";

    public static final String AUTHENTICATION_ALGORITHM = "authenticationAlgorithm";


    public static final String ATTACHMENT_HINT  = "attachmentHint";

    public static final String TC_DISPLAY = "tcDisplay";

    public static final String IS_SECOND_FACTOR_ONLY = "isSecondFactorOnly";

    public static final String  AAID = "aaid";

    public static final String KEY_ID = "keyID";

    public static final String  MINOR = "minor";

    public static final String  MAJOR = "major";

    /**
     * Starts with a capital A, unlike the authenticators key that AuthenticatorListMessage uses in
     * JSON.
     */
    public static final String  AUTHENTICATORS = "Authenticators";

    /**
     * Differs from AUTHENTICATOR_INDEX_LOWER only in case, so as map keys they are two different
     * entries.
     */
    public static final String  AUTHENTICATOR_INDEX = "authenticatorIndex";

    public static final int INT_ONE = 1;
    public static final int INT_TWO = 2;
    public static final int INT_THREE = 3;

    public static final String  UAF_VERSION = "1.0";

    /**
     * Powers of two from 1 to 64, each with a single bit set. These are boxed Integer constants,
     * unlike the int constants above.
     */
    public static final Integer INTEGER_ONE = 1;
    public static final Integer INTEGER_TWO = 2;
    public static final Integer INTEGER_FOUR = 4;
    public static final Integer INTEGER_EIGHT = 8;
    public static final Integer INTEGER_SIXTEEN = 16;
    public static final Integer INTEGER_THIRTY_TWO = 32;
    public static final Integer INTEGER_SIXTY_FOUR = 64;

    public static final short SHORT_ONE = 1;
    public static final short SHORT_ZERO = 0;
    /**
     * Equal to SHORT_ONE.
     */
    public static final short SHORT_ONE_ALT = 1;

    /**
     * These three values match property names of AuthenticatorInfo.
     */
    public static final String REQUEST_TYPE = "requestType";
    public static final String RESPONSE_DATA = "responseData";
    public static final String STATUS_CODE = "statusCode";
}
