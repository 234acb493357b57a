// Stand-in for SyncManager: its local database, kept in memory per user (message chunks and failed messages); handlers run after the data changed.
package com.sendbird.syncmanager;

import com.sendbird.android.BaseMessage;
import com.sendbird.syncmanager.handler.CompletionHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DatabaseController {
    private static DatabaseController sInstance;

    /** userId -> chunkId -> stored copy. */
    private final Map<String, Map<String, MessageChunk>> mChunks = new HashMap<>();
    /** userId -> channelUrl -> requestId -> failed message. */
    private final Map<String, Map<String, Map<String, BaseMessage>>> mFailed = new HashMap<>();

    static synchronized DatabaseController getInstance() {
        if (sInstance == null) sInstance = new DatabaseController();
        return sInstance;
    }

    private static MessageChunk copy(MessageChunk c) {
        return new MessageChunk(c.getChunkId(), c.getChannelUrl(), c.getStartAt(), c.getEndAt(), c.getFilter(),
                c.isStartSynced(), c.isEndSynced());
    }

    private Map<String, MessageChunk> chunksOf(String userId) {
        Map<String, MessageChunk> m = mChunks.get(userId);
        if (m == null) mChunks.put(userId, m = new LinkedHashMap<>());
        return m;
    }

    private Map<String, Map<String, BaseMessage>> failedOf(String userId) {
        Map<String, Map<String, BaseMessage>> m = mFailed.get(userId);
        if (m == null) mFailed.put(userId, m = new HashMap<>());
        return m;
    }

    private Map<String, BaseMessage> failedOf(String userId, String channelUrl) {
        Map<String, BaseMessage> m = failedOf(userId).get(channelUrl);
        if (m == null) failedOf(userId).put(channelUrl, m = new LinkedHashMap<>());
        return m;
    }

    void getAllMessageChunks(String userId, MessageChunkContainer.GetMessageChunksHandler handler) {
        List<MessageChunk> out = new ArrayList<>();
        synchronized (this) {
            for (MessageChunk c : chunksOf(userId).values()) out.add(copy(c));
        }
        handler.onResult(out, null);
    }

    void upsertChunk(String userId, MessageChunk chunk, CompletionHandler handler) {
        synchronized (this) {
            chunksOf(userId).put(chunk.getChunkId(), copy(chunk));
        }
        if (handler != null) handler.onCompleted(null);
    }

    void deleteChunks(String userId, List<MessageChunk> chunks, CompletionHandler handler) {
        synchronized (this) {
            for (MessageChunk c : chunks) chunksOf(userId).remove(c.getChunkId());
        }
        if (handler != null) handler.onCompleted(null);
    }

    synchronized List<BaseMessage> getFailedMessages(String userId, String channelUrl) {
        List<BaseMessage> out = new ArrayList<>(failedOf(userId, channelUrl).values());
        sortByTime(out);
        return out;
    }

    synchronized void upsertFailedMessages(String userId, String channelUrl, List<BaseMessage> messages,
                                           List<BaseMessage> inserted, List<BaseMessage> updated) {
        Map<String, BaseMessage> store = failedOf(userId, channelUrl);
        for (BaseMessage m : messages) {
            String id = SyncManagerUtils.getRequestId(m);
            if (id.isEmpty()) continue;
            (store.put(id, m) == null ? inserted : updated).add(m);
        }
    }

    synchronized void removeFailedMessages(String userId, Collection<String> requestIds) {
        for (Map<String, BaseMessage> store : failedOf(userId).values()) store.keySet().removeAll(requestIds);
    }

    /** Removes messages created before cutoff; returns channelUrl -> removed request ids. */
    synchronized Map<String, List<String>> removeFailedMessagesOlderThan(String userId, long cutoff) {
        Map<String, List<String>> removed = new HashMap<>();
        for (Map.Entry<String, Map<String, BaseMessage>> e : failedOf(userId).entrySet()) {
            Iterator<Map.Entry<String, BaseMessage>> it = e.getValue().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, BaseMessage> m = it.next();
                if (m.getValue().getCreatedAt() >= cutoff) continue;
                it.remove();
                if (!removed.containsKey(e.getKey())) removed.put(e.getKey(), new ArrayList<String>());
                removed.get(e.getKey()).add(m.getKey());
            }
        }
        return removed;
    }

    /** Oldest creation time among the user's failed messages; 0 if there are none. */
    synchronized long oldestFailedMessageTs(String userId) {
        long oldest = Long.MAX_VALUE;
        for (Map<String, BaseMessage> store : failedOf(userId).values()) {
            for (BaseMessage m : store.values()) oldest = Math.min(oldest, m.getCreatedAt());
        }
        return oldest == Long.MAX_VALUE ? 0 : oldest;
    }

    /** Keeps the newest max messages of the channel; returns the request ids removed. */
    synchronized List<String> trimFailedMessages(String userId, String channelUrl, int max) {
        Map<String, BaseMessage> store = failedOf(userId, channelUrl);
        List<BaseMessage> all = new ArrayList<>(store.values());
        sortByTime(all);
        List<String> removed = new ArrayList<>();
        for (int i = 0; i < all.size() - max; i++) {
            String id = SyncManagerUtils.getRequestId(all.get(i));
            store.remove(id);
            removed.add(id);
        }
        return removed;
    }

    private static void sortByTime(List<BaseMessage> messages) {
        Collections.sort(messages, new Comparator<BaseMessage>() {
            @Override
            public int compare(BaseMessage a, BaseMessage b) {
                return Long.compare(a.getCreatedAt(), b.getCreatedAt());
            }
        });
    }
}
