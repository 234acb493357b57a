// Stand-in for the Sendbird SDK: the client (connect with a checked access token, disconnect, connection state and reconnect events, push-token registration); callbacks arrive on the main looper.
package com.sendbird.android;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SendBird {
    public interface ConnectHandler {
        void onConnected(User user, SendBirdException e);
    }

    public interface DisconnectHandler {
        void onDisconnected();
    }

    public interface ConnectionHandler {
        void onReconnectStarted();

        void onReconnectSucceeded();

        void onReconnectFailed();
    }

    public interface RegisterPushTokenWithStatusHandler {
        void onRegistered(PushTokenRegistrationStatus status, SendBirdException e);
    }

    public enum ConnectionState {CONNECTING, OPEN, CLOSED}

    /** PENDING: kept by the client and registered on the next successful connect. */
    public enum PushTokenRegistrationStatus {SUCCESS, PENDING}

    /** How long a dropped connection keeps trying before it reports failure and closes. */
    public static final long RECONNECT_WINDOW_MS = 3000;

    private static final Object LOCK = ChatServer.LOCK;
    private static ConnectionState state = ConnectionState.CLOSED;
    private static boolean reconnecting;
    /** Bumped by every connect, disconnect and reconnect outcome, so stale deliveries are dropped. */
    private static int generation;
    private static User currentUser;
    private static String pendingPushToken;
    /** Tokens accepted in this process, reused by connect(userId, h) and reconnects; cleared on disconnect. */
    private static final Map<String, String> sessionTokens = new HashMap<>();
    private static final Map<String, ConnectionHandler> connectionHandlers = new LinkedHashMap<>();

    private SendBird() {
    }

    public static void connect(final String userId, final String accessToken, final ConnectHandler handler) {
        final int attempt;
        synchronized (LOCK) {
            attempt = ++generation;
            state = ConnectionState.CONNECTING;
            reconnecting = false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                User user = null;
                SendBirdException e;
                synchronized (LOCK) {
                    if (attempt != generation) {
                        e = new SendBirdException("connect cancelled", SendBirdException.ERR_CONNECTION_REQUIRED);
                    } else {
                        // The login is checked locally against ChatTokens and the in-memory
                        // service's online flag, with no request to Sendbird servers, and this
                        // stub needs no prior SendBird.init call as the SDK does.
                        e = checkLogin(userId, accessToken);
                        if (e == null) {
                            user = ChatServer.userOf(userId);
                            currentUser = user;
                            state = ConnectionState.OPEN;
                            sessionTokens.put(userId, accessToken);
                            if (pendingPushToken != null) {
                                ChatServer.user(userId).pushTokens.add(pendingPushToken);
                                pendingPushToken = null;
                            }
                        } else {
                            currentUser = null;
                            state = ConnectionState.CLOSED;
                        }
                    }
                }
                if (handler != null) handler.onConnected(user, e);
            }
        });
    }

    /** Without a token: reuses the token this process last connected userId with, if any. */
    public static void connect(String userId, ConnectHandler handler) {
        String token;
        synchronized (LOCK) {
            token = sessionTokens.get(userId);
        }
        connect(userId, token, handler);
    }

    public static void disconnect(final DisconnectHandler handler) {
        synchronized (LOCK) {
            generation++;
            state = ConnectionState.CLOSED;
            reconnecting = false;
            currentUser = null;
            sessionTokens.clear();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) handler.onDisconnected();
            }
        });
    }

    public static void addConnectionHandler(String key, ConnectionHandler handler) {
        synchronized (LOCK) {
            connectionHandlers.put(key, handler);
        }
    }

    public static void removeConnectionHandler(String key) {
        synchronized (LOCK) {
            connectionHandlers.remove(key);
        }
    }

    public static ConnectionState getConnectionState() {
        synchronized (LOCK) {
            return state;
        }
    }

    /** The user of the last successful connect; kept while reconnecting or after a failed reconnect, null after disconnect. */
    public static User getCurrentUser() {
        synchronized (LOCK) {
            return currentUser;
        }
    }

    public static void registerPushTokenForCurrentUser(String token, final RegisterPushTokenWithStatusHandler handler) {
        PushTokenRegistrationStatus status = null;
        SendBirdException e = null;
        synchronized (LOCK) {
            if (token == null || token.isEmpty()) {
                e = new SendBirdException("push token is empty", SendBirdException.ERR_INVALID_PARAMETER);
            } else if (state == ConnectionState.OPEN && currentUser != null) {
                // The token is only added to the in-memory user record, and nothing is sent to
                // Sendbird servers or a push service.
                ChatServer.user(currentUser.getUserId()).pushTokens.add(token);
                status = PushTokenRegistrationStatus.SUCCESS;
            } else {
                pendingPushToken = token;
                status = PushTokenRegistrationStatus.PENDING;
            }
        }
        final PushTokenRegistrationStatus s = status;
        final SendBirdException err = e;
        post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) handler.onRegistered(s, err);
            }
        });
    }

    private static SendBirdException checkLogin(String userId, String accessToken) {
        if (userId == null || userId.isEmpty()) {
            return new SendBirdException("user id is empty", SendBirdException.ERR_INVALID_PARAMETER);
        }
        if (!ChatServer.isOnline()) {
            return new SendBirdException("chat service unreachable", SendBirdException.ERR_NETWORK);
        }
        if (accessToken == null) {
            return new SendBirdException("access token required", SendBirdException.ERR_ACCESS_TOKEN_REQUIRED);
        }
        if (!ChatTokens.check(userId, accessToken)) {
            return new SendBirdException("invalid access token", SendBirdException.ERR_INVALID_ACCESS_TOKEN);
        }
        return null;
    }

    /** Called by ChatServer.setOnline: drop and reconnect cycle of an open client. */
    static void networkChanged(boolean online) {
        final List<ConnectionHandler> hs;
        if (!online) {
            final int gen;
            synchronized (LOCK) {
                if (state != ConnectionState.OPEN) return;
                state = ConnectionState.CONNECTING;
                reconnecting = true;
                gen = ++generation;
                hs = new ArrayList<>(connectionHandlers.values());
            }
            post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionHandler h : hs) h.onReconnectStarted();
                }
            });
            // The reconnect is simulated with a fixed RECONNECT_WINDOW_MS. It fails unless
            // ChatServer.setOnline(true) arrives first, rather than following the SDK's own
            // retries against the real network.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<ConnectionHandler> now;
                    synchronized (LOCK) {
                        if (gen != generation || !reconnecting) return;
                        generation++;
                        reconnecting = false;
                        state = ConnectionState.CLOSED;
                        now = new ArrayList<>(connectionHandlers.values());
                    }
                    for (ConnectionHandler h : now) h.onReconnectFailed();
                }
            }, RECONNECT_WINDOW_MS);
        } else {
            final boolean ok;
            synchronized (LOCK) {
                if (!reconnecting) return;
                generation++;
                reconnecting = false;
                String id = currentUser == null ? null : currentUser.getUserId();
                ok = id != null && checkLogin(id, sessionTokens.get(id)) == null;
                state = ok ? ConnectionState.OPEN : ConnectionState.CLOSED;
                hs = new ArrayList<>(connectionHandlers.values());
            }
            post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionHandler h : hs) {
                        if (ok) h.onReconnectSucceeded();
                        else h.onReconnectFailed();
                    }
                }
            });
        }
    }

    static void resetClient() {
        synchronized (LOCK) {
            generation++;
            state = ConnectionState.CLOSED;
            reconnecting = false;
            currentUser = null;
            pendingPushToken = null;
            sessionTokens.clear();
            connectionHandlers.clear();
        }
    }

    /** Id of the connected user while the connection is OPEN, else null. Call under LOCK. */
    static String openUserId() {
        return state == ConnectionState.OPEN && currentUser != null ? currentUser.getUserId() : null;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
