package com.sendbird.syncmanager.utils;

/**
 * App-wide helpers of the certificate and DID flows.
 */
public class ComUtil {

    /** Gets the DID wallet's answer (pairwise DID, public key) once; set by the flow that opened the wallet. */
    public interface DidResultListener {
        void onResult(String pairwiseDID, String publicKey);
    }

    private static DidResultListener didResultListener;

    /** The certificate policy mode the MyPass sign and page calls pass on: 1, the policy must match. */
    public static int getPolicyMode() {
        return 1;
    }

    public static void setDidResultListener(DidResultListener listener) {
        didResultListener = listener;
    }

    /** Hands the DID wallet's answer to the waiting flow; an answer nothing waits for is dropped. */
    public static void handler(String pairwiseDID, String publicKey) {
        DidResultListener listener = didResultListener;
        didResultListener = null;
        if (listener != null) {
            listener.onResult(pairwiseDID, publicKey);
        }
    }
}
