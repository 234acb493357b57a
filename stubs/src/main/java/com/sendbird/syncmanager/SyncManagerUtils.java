// Stand-in for SyncManager: helpers over SDK messages.
package com.sendbird.syncmanager;

import com.sendbird.android.BaseMessage;

final class SyncManagerUtils {
    private SyncManagerUtils() {
    }

    /** The client request id that keys a failed message; "" (never null) when there is none. */
    static String getRequestId(BaseMessage message) {
        return message == null ? "" : message.getRequestId();
    }
}
