// Stand-in for Firebase Instance ID (FirebaseInstanceId): a push token made on the device, since Firebase's server can't be reached here.
package com.google.firebase.iid;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

/**
 * Hands out one push token per process: random, made on first use.
 */
public final class FirebaseInstanceId {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private InstanceIdResult result;

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** A task already completed with this installation's token; listeners run on the main thread. */
    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (result == null) {
            result = new InstanceIdResult(random(16) + ":" + random(96));
        }
        return Tasks.forResult(result);
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
