/*
 * Wraps the SendBird connect and disconnect calls so a null caller handler is accepted, and ties
 * SyncManager's sync to the SDK's reconnect cycle. A registered connection handler pauses sync
 * when a reconnect starts and resumes it when the reconnect succeeds. Registration also reports
 * the current state at once, or reconnects with the locally stored user ID when the connection is
 * closed. The boolean passed to ConnectionManagementHandler is true only after an SDK reconnect
 * and false for the immediate report made at registration.
 */
package com.sendbird.syncmanager;

import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.User;

import kr.co.zenvotro.omp.BaseApplication;

public class ConnectionManager {
    public interface ConnectionManagementHandler {
        void onConnected(boolean connected);
    }

    /**
     * USER
     **/
    public static void login(String userId, String accessToken, final SendBird.ConnectHandler handler) {
        // User and error pass through unchanged; the wrapper only guards against a null handler.
        SendBird.connect(userId, accessToken, new SendBird.ConnectHandler() {
            @Override
            public void onConnected(User user, SendBirdException e) {
                if (handler != null) handler.onConnected(user, e);
            }
        });
    }

    public static void login(String userId, final SendBird.ConnectHandler handler) {
        // Same as the token variant, but connects with the user ID alone.
        SendBird.connect(userId, new SendBird.ConnectHandler() {
            @Override
            public void onConnected(User user, SendBirdException e) {
                if (handler != null) handler.onConnected(user, e);
            }
        });
    }

    public static void logout(final SendBird.DisconnectHandler handler) {
        SendBird.disconnect(new SendBird.DisconnectHandler() {
            @Override
            public void onDisconnected() {
                if (handler != null) handler.onDisconnected();
            }
        });
    }

    /**
     * CONNECTION MANAGEMENT
     **/
    public static void addConnectionManagementHandler(final String handlerKey, final ConnectionManagementHandler handler) {
        // The key names this registration in the SDK, and removeConnectionManagementHandler with
        // the same key unregisters it.
        SendBird.addConnectionHandler(handlerKey, new SendBird.ConnectionHandler() {
            @Override
            public void onReconnectStarted() {
                SendBirdSyncManager.getInstance().pauseSync();
            }

            @Override
            public void onReconnectSucceeded() {
                // Sync resumes before the caller is told, so the handler sees sync already
                // running.
                SendBirdSyncManager.getInstance().resumeSync();
                if (handler != null) handler.onConnected(true);
            }

            @Override
            public void onReconnectFailed() {

            }
        });

        // Any state other than OPEN or CLOSED calls nothing here, so the handler then hears only
        // of later reconnects.
        if (SendBird.getConnectionState() == SendBird.ConnectionState.OPEN) {
            if (handler != null) handler.onConnected(false);
        } else if (SendBird.getConnectionState() == SendBird.ConnectionState.CLOSED) {
            // The user ID comes from the app's stored login data, not from an argument.
            SendBird.connect(BaseApplication.getInstance().getLocalLoginData().getUserId(), new SendBird.ConnectHandler() {
                @Override
                public void onConnected(User user, SendBirdException e) {
                    // On a failed connect neither sync nor the handler is touched.
                    if (e != null) return;

                    SendBirdSyncManager.getInstance().resumeSync();
                    if (handler != null) handler.onConnected(false);
                }
            });
        }
    }

    public static void removeConnectionManagementHandler(final String handlerKey) {
        SendBird.removeConnectionHandler(handlerKey);
    }
}
