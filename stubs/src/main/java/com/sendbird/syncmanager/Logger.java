// Stand-in for SyncManager: its debug log, written to android.util.Log.
package com.sendbird.syncmanager;

import android.util.Log;

final class Logger {
    private Logger() {
    }

    static void d(String tag, String message) {
        Log.d("SyncManager/" + tag, message);
    }
}
