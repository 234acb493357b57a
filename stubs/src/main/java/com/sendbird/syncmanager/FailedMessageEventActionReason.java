// Stand-in for SyncManager: why failed messages were changed or removed, sent with the failed-message broadcasts.
package com.sendbird.syncmanager;

enum FailedMessageEventActionReason {
    NONE,
    REMOVE_RETENTION_EXPIRED,
    REMOVE_EXCEEDED_MAX_COUNT
}
