// Stand-in for SyncManager: the entry point; its user is the connected chat user, and pauseSync/resumeSync drive the local store and the failed-message dispatcher.
package com.sendbird.syncmanager;

import com.sendbird.android.SendBird;
import com.sendbird.android.User;

public class SendBirdSyncManager {
    /** Shortens the failed-message retention check from 12 h to 5 s. */
    protected static boolean TEST_MODE = false;

    private static SendBirdSyncManager sInstance;

    private final Options mOptions = new Options();
    /** User whose local data was last loaded. */
    private String mSetUpFor;

    public static class Options {
        int failedMessageRetentionDays = 7;
        int maxFailedMessageCountPerChannel = 20;

        public int getFailedMessageRetentionDays() {
            return failedMessageRetentionDays;
        }
    }

    private SendBirdSyncManager() {
    }

    public static synchronized SendBirdSyncManager getInstance() {
        if (sInstance == null) sInstance = new SendBirdSyncManager();
        return sInstance;
    }

    public Options getOptions() {
        return mOptions;
    }

    /** The chat user (kept through connection loss, null after disconnect). */
    String getUserId() {
        User user = SendBird.getCurrentUser();
        return user == null ? null : user.getUserId();
    }

    /** Stops resending failed messages and the retention timer. */
    public void pauseSync() {
        FailedMessageDispatcher.getInstance().pause();
    }

    /** Loads the user's local data the first time for that user, then restarts resending and the retention timer. */
    public void resumeSync() {
        String userId = getUserId();
        synchronized (this) {
            if (userId != null && !userId.equals(mSetUpFor)) {
                mSetUpFor = userId;
                MessageManager.getInstance().setup(null);
            }
        }
        FailedMessageDispatcher.getInstance().resume();
    }
}
