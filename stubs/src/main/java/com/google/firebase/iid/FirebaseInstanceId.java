// Stand-in for Firebase Instance ID (FirebaseInstanceId): a push token made on the device, since Firebase's server can't be reached here.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

/**
 * Hands out one instance id and push token per installation. Both are random, made on first use
 * and kept in the app's SharedPreferences, so they survive restarts; when no context has been given
 * (see {@link #init(Context)}) they are kept in memory for the life of the process instead.
 */
public final class FirebaseInstanceId {

    static final String PREFS = "push_token_store";
    static final String KEY_ID = "instance_id";
    static final String KEY_TOKEN = "token";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private static volatile Context appContext;

    // used when no context was given
    private String memoryId;
    private String memoryToken;

    private FirebaseInstanceId() {}

    /** Gives the store the app's context; the app calls this once at start (e.g. Application.onCreate). */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** A task already completed with this installation's id and token; listeners run on the main thread. */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(load());
    }

    /** This installation's id (made on first use). */
    public String getId() {
        return load().getId();
    }

    /** Drops the id and token; the next request makes new ones. */
    public synchronized void deleteInstanceId() {
        memoryId = null;
        memoryToken = null;
        Context ctx = appContext;
        if (ctx != null) {
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    private synchronized InstanceIdResult load() {
        Context ctx = appContext;
        if (ctx == null) {
            if (memoryId == null) {
                memoryId = newId();
                memoryToken = newToken(memoryId);
            }
            return new InstanceIdResult(memoryId, memoryToken);
        }
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        String token = prefs.getString(KEY_TOKEN, null);
        if (id == null || token == null) {
            // carry over what was handed out in memory before a context was given
            id = memoryId != null ? memoryId : newId();
            token = memoryToken != null ? memoryToken : newToken(id);
            prefs.edit().putString(KEY_ID, id).putString(KEY_TOKEN, token).commit();
        }
        return new InstanceIdResult(id, token);
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static String newId() {
        return random(16);
    }

    private static String newToken(String id) {
        return id + ":" + random(96);
    }
}
