// Stand-in for SyncManager: the callback of an operation that may fail (null error on success).
package com.sendbird.syncmanager.handler;

import com.sendbird.android.SendBirdException;

public interface CompletionHandler {
    void onCompleted(SendBirdException e);
}
