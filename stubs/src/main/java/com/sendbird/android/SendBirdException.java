// Stand-in for the Sendbird SDK: the error every handler receives, with a numeric code.
package com.sendbird.android;

public class SendBirdException extends Exception {
    // Codes used by this stand-in (its own numbering).
    public static final int ERR_INVALID_PARAMETER = 400100;
    public static final int ERR_NOT_FOUND = 400201;
    public static final int ERR_ACCESS_TOKEN_REQUIRED = 400301;
    public static final int ERR_INVALID_ACCESS_TOKEN = 400302;
    public static final int ERR_NOT_A_MEMBER = 400401;
    public static final int ERR_NETWORK = 800120;
    public static final int ERR_CONNECTION_REQUIRED = 800101;

    private static final long serialVersionUID = 1L;

    private final int code;

    public SendBirdException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "SendBirdException(" + code + "): " + getMessage();
    }
}
