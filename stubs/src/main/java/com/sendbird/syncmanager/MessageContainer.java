// Stand-in for SyncManager: the failed-message store of the current user (kept by DatabaseController), with retention and a per-channel limit.
package com.sendbird.syncmanager;

import com.sendbird.android.BaseMessage;
import com.sendbird.android.SendBirdException;
import com.sendbird.syncmanager.handler.CompletionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MessageContainer {
    interface GetMessagesHandler {
        void onResult(List<BaseMessage> messages, SendBirdException e);
    }

    interface UpsertMessageHandler {
        void onResult(List<BaseMessage> inserted, List<BaseMessage> updated, SendBirdException e);
    }

    interface RemoveExpiredMessagesHandler {
        void onResult(Map<String, List<String>> removedRequestIdsMap, Long oldestUnixTimestamp, SendBirdException e);
    }

    interface RemoveExceedingMessagesHandler {
        void onResult(List<String> removedRequestIds, SendBirdException e);
    }

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** A channel's failed messages, oldest first; a fresh list (empty on error). */
    void loadFailedMessages(String channelUrl, GetMessagesHandler handler) {
        String userId = SendBirdSyncManager.getInstance().getUserId();
        if (userId == null) {
            handler.onResult(new ArrayList<BaseMessage>(), SyncManagerError.getException(SyncManagerError.ERR_NO_USER));
            return;
        }
        handler.onResult(DatabaseController.getInstance().getFailedMessages(userId, channelUrl), null);
    }

    /** Stores messages by request id (those without one are skipped): new ones in inserted, known ones in updated. */
    void upsertFailedMessages(String channelUrl, List<BaseMessage> messages, UpsertMessageHandler handler) {
        List<BaseMessage> inserted = new ArrayList<>();
        List<BaseMessage> updated = new ArrayList<>();
        String userId = SendBirdSyncManager.getInstance().getUserId();
        if (userId == null) {
            handler.onResult(inserted, updated, SyncManagerError.getException(SyncManagerError.ERR_NO_USER));
            return;
        }
        DatabaseController.getInstance().upsertFailedMessages(userId, channelUrl, messages, inserted, updated);
        handler.onResult(inserted, updated, null);
    }

    void removeFailedMessages(List<String> requestIds, CompletionHandler handler) {
        String userId = SendBirdSyncManager.getInstance().getUserId();
        if (userId == null) {
            handler.onCompleted(SyncManagerError.getException(SyncManagerError.ERR_NO_USER));
            return;
        }
        DatabaseController.getInstance().removeFailedMessages(userId, requestIds);
        handler.onCompleted(null);
    }

    /** Removes messages older than the retention period; reports them by channel and the oldest kept timestamp (0 if none). */
    void removeExpiredFailedMessages(RemoveExpiredMessagesHandler handler) {
        String userId = SendBirdSyncManager.getInstance().getUserId();
        if (userId == null) {
            handler.onResult(new HashMap<String, List<String>>(), 0L, SyncManagerError.getException(SyncManagerError.ERR_NO_USER));
            return;
        }
        long days = SendBirdSyncManager.getInstance().getOptions().getFailedMessageRetentionDays();
        long cutoff = System.currentTimeMillis() - days * DAY_MS;
        DatabaseController db = DatabaseController.getInstance();
        Map<String, List<String>> removed = db.removeFailedMessagesOlderThan(userId, cutoff);
        handler.onResult(removed, db.oldestFailedMessageTs(userId), null);
    }

    /** Keeps the newest maxFailedMessageCountPerChannel messages of a channel and reports the removed ones. */
    void removeExceedingMaxCountFailedMessages(String channelUrl, RemoveExceedingMessagesHandler handler) {
        String userId = SendBirdSyncManager.getInstance().getUserId();
        if (userId == null) {
            handler.onResult(new ArrayList<String>(), SyncManagerError.getException(SyncManagerError.ERR_NO_USER));
            return;
        }
        int max = SendBirdSyncManager.getInstance().getOptions().maxFailedMessageCountPerChannel;
        handler.onResult(DatabaseController.getInstance().trimFailedMessages(userId, channelUrl, max), null);
    }
}
