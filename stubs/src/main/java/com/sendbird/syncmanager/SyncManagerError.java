// Stand-in for SyncManager: builds the SendBirdException for a SyncManager error code.
package com.sendbird.syncmanager;

import com.sendbird.android.SendBirdException;

final class SyncManagerError {
    /** No user: nobody is connected to chat, so there is no local store to use. */
    static final int ERR_NO_USER = 810100;

    private SyncManagerError() {
    }

    static SendBirdException getException(int code) {
        String message = code == ERR_NO_USER ? "SyncManager has no user: connect to chat first" : "SyncManager error";
        return new SendBirdException(message, code);
    }
}
