/*
 * Caches the current SyncManager user's message chunks in memory, keyed by chunk ID, and mirrors
 * writes to DatabaseController. Writes go to the database first and change the map only when the
 * database reports no error. Lookups by timestamp, by nearness or by overlap scan the map under a
 * single lock. setup clears the cache and reloads every chunk from the database. With no user ID
 * set, each database-backed call reports a SyncManager error instead. mergeIntersectedChunks folds
 * overlapping chunks into one, deletes the absorbed ones and saves the result.
 */
package com.sendbird.syncmanager;

import com.sendbird.android.SendBirdException;
import com.sendbird.syncmanager.handler.CompletionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MessageChunkContainer {
    private static final String TAG = "MessageChunkContainer";
    /**
     * Guards each access to the HashMap below, which is not synchronized itself.
     */
    private final Object mMessageChunksLock = new Object();
    private Map<String, MessageChunk> mMessageChunks;

    interface GetMessageChunksHandler {
        void onResult(List<MessageChunk> chunks, SendBirdException e);
    }

    // 생성자
    MessageChunkContainer() {
        mMessageChunks = new HashMap<>();
    }

    void setup(final CompletionHandler handler) {
        synchronized (mMessageChunksLock) {
            // Cleared before loading, so a failed load leaves an empty cache.
            mMessageChunks.clear();
        }
        getChunks(new GetMessageChunksHandler() {
            @Override
            public void onResult(List<MessageChunk> chunks, SendBirdException e) {
                if (handler != null) handler.onCompleted(e);
            }
        });
    }

    /**
     * 메시지 청크 관리
     */

    // 모든 청크 반환
    void getChunks(final GetMessageChunksHandler handler) {
        String userId = SendBirdSyncManager.getInstance().getUserId();
        if (userId == null) {
            if (handler != null)
                handler.onResult(null, SyncManagerError.getException(810100));
            return;
        }

        DatabaseController.getInstance().getAllMessageChunks(userId, new GetMessageChunksHandler() {
            @Override
            public void onResult(List<MessageChunk> chunks, SendBirdException e) {
                if (e != null) {
                    if (handler != null) handler.onResult(null, e);
                    return;
                }

                // On success the map is replaced by exactly the loaded chunks; on error it is left
                // as it was and the handler gets null chunks.
                synchronized (mMessageChunksLock) {
                    mMessageChunks.clear();
                    for (MessageChunk chunk : chunks) {
                        mMessageChunks.put(chunk.getChunkId(), chunk);
                    }
                }

                if (handler != null) handler.onResult(chunks, e);
            }
        });
    }

    void mergeIntersectedChunks(final MessageChunk chunk, final CompletionHandler handler) {
        List<MessageChunk> mergedChunks = new ArrayList<>();

        // The loop repeats because a widened chunk can overlap chunks it missed before; e.g. [100,
        // 200] absorbing [150, 300] then meets [280, 400]. Absorbed chunks leave the map at once
        // so they are not found again, and the chunk never matches itself.
        MessageChunk intersectedChunk = getIntersectedChunk(chunk);
        while (intersectedChunk != null) {
            chunk.merge(intersectedChunk);
            mergedChunks.add(intersectedChunk);
            synchronized (mMessageChunksLock) {
                mMessageChunks.remove(intersectedChunk.getChunkId());
            }

            intersectedChunk = getIntersectedChunk(chunk);
        }

        deleteChunks(mergedChunks, new CompletionHandler() {
            @Override
            public void onCompleted(SendBirdException e) {
                // The merged chunk is saved after the deletion callback whatever its result; only
                // the save's error reaches the handler.
                upsertChunk(chunk, new CompletionHandler() {
                    @Override
                    public void onCompleted(SendBirdException e) {
                        if (e == null) {
                            synchronized (mMessageChunksLock) {
                                mMessageChunks.put(chunk.getChunkId(), chunk);
                            }
                        }

                        if (handler != null) handler.onCompleted(e);
                    }
                });
            }
        });
    }

    // 메시지 청크 하나를 추가하거나 기존의 메시지 청크를 덮어쓰기 한다.
    void upsertChunk(final MessageChunk chunk, final CompletionHandler handler) {
        String userId = SendBirdSyncManager.getInstance().getUserId();
        if (userId == null) {
            if (handler != null)
                handler.onCompleted(SyncManagerError.getException(810100));
            return;
        }

        // The map is updated only after the database write succeeds.
        DatabaseController.getInstance().upsertChunk(userId, chunk, new CompletionHandler() {
            @Override
            public void onCompleted(SendBirdException e) {
                if (e == null) {
                    synchronized (mMessageChunksLock) {
                        mMessageChunks.put(chunk.getChunkId(), chunk);
                    }
                }

                if (handler != null) handler.onCompleted(e);
            }
        });
    }

    // 여러 개의 메시지 청크를 삭제한다.
    void deleteChunks(final List<MessageChunk> chunks, final CompletionHandler handler) {
        String userId = SendBirdSyncManager.getInstance().getUserId();
        if (userId == null) {
            if (handler != null)
                handler.onCompleted(SyncManagerError.getException(810100));
            return;
        }

        // Chunks leave the map only after the database delete succeeds.
        DatabaseController.getInstance().deleteChunks(userId, chunks, new CompletionHandler() {
            @Override
            public void onCompleted(SendBirdException e) {
                if (e == null) {
                    synchronized (mMessageChunksLock) {
                        for (MessageChunk chunk : chunks) {
                            mMessageChunks.remove(chunk.getChunkId());
                        }
                    }
                }

                if (handler != null) handler.onCompleted(e);
            }
        });
    }

    // 가장 가까운 청크를 반환
    MessageChunk getNearestChunk(String channelUrl, MessageFilter filter, long ts) {
        Logger.d(TAG, "getNearestChunk(). channelUrl = " + channelUrl + ", filter = " + filter + ", ts = " + ts);

        // A chunk that contains ts comes first, a parent-filter chunk included. Otherwise the
        // channel's chunks are ranked by the distance from ts to their nearer end. E.g. ts 500
        // against [100, 200] (distance 300) and [600, 900] (distance 100) picks the second.
        MessageChunk nearestChunk = getChunkByTimestamp(channelUrl, filter, ts, true);
        if (nearestChunk != null) return nearestChunk;

        synchronized (mMessageChunksLock) {
            // 1. find chunk with filter
            long minimumDistance = Long.MAX_VALUE;
            for (MessageChunk chunk : mMessageChunks.values()) {
                long distanceFromStartAt = Math.abs(chunk.getStartAt() - ts);
                long distanceFromEndAt = Math.abs(chunk.getEndAt() - ts);
                long combinedDistance = distanceFromStartAt > distanceFromEndAt ? distanceFromEndAt : distanceFromStartAt;

                // First pass needs an equal filter; with the strict comparison, a tie keeps the
                // chunk found first.
                if (channelUrl.equals(chunk.getChannelUrl()) && filter.isEquals(chunk.getFilter()) && minimumDistance > combinedDistance) {
                    nearestChunk = chunk;
                    minimumDistance = combinedDistance;
                }
            }

            if (nearestChunk != null) return nearestChunk;

            // 2. if filter is parent, find nearest chunk in channel
            long minimumDistanceInParent = Long.MAX_VALUE;
            // Runs only when no equal-filter chunk exists and takes any chunk of the channel, but
            // only when the requested filter is parent; otherwise null is returned.
            for (MessageChunk chunk : mMessageChunks.values()) {
                long distanceFromStartAt = Math.abs(chunk.getStartAt() - ts);
                long distanceFromEndAt = Math.abs(chunk.getEndAt() - ts);
                long combinedDistance = distanceFromStartAt > distanceFromEndAt ? distanceFromEndAt : distanceFromStartAt;

                if (channelUrl.equals(chunk.getChannelUrl()) && filter.isParent() && minimumDistanceInParent > combinedDistance) {
                    nearestChunk = chunk;
                    minimumDistanceInParent = combinedDistance;
                }
            }

            return nearestChunk;
        }
    }

    // 해당 timestamp를 포함한 청크를 반환
    MessageChunk getChunkByTimestamp(String channelUrl, MessageFilter filter, long ts, boolean isParentIncluded) {
        Logger.d(TAG, "getChunkByTimestamp(). channelUrl = " + channelUrl + ", filter = " + filter + ", ts = " + ts);

        synchronized (mMessageChunksLock) {
            for (MessageChunk chunk : mMessageChunks.values()) {
                // Bounds are inclusive. An equal-filter chunk anywhere wins over a parent chunk,
                // since the parent pass runs only after this loop finds nothing.
                if (channelUrl.equals(chunk.getChannelUrl()) && ts >= chunk.getStartAt() && ts <= chunk.getEndAt()) {
                    if (!filter.isEquals(chunk.getFilter())) continue;

                    return chunk;
                }
            }

            if (isParentIncluded) {
                for (MessageChunk chunk : mMessageChunks.values()) {
                    if (channelUrl.equals(chunk.getChannelUrl()) && ts >= chunk.getStartAt() && ts <= chunk.getEndAt()) {
                        // Here the chunk's own filter must be parent, unlike getNearestChunk,
                        // which checks the requested filter.
                        if (chunk.isParent())
                            return chunk;
                    }
                }
            }

            return null;
        }
    }

    MessageChunk getIntersectedChunk(MessageChunk chunk) {
        Logger.d(TAG, "getIntersectedChunk(). chunk range = " + chunk.getRangeAsString());

        synchronized (mMessageChunksLock) {
            for (MessageChunk ch : mMessageChunks.values()) {
                // Only chunks with an equal filter count; the first match in HashMap iteration
                // order is returned.
                if (!ch.getFilter().isEquals(chunk.getFilter())) continue;

                if (chunk.isIntersectWith(ch)) {
                    Logger.d(TAG, "getIntersectedChunk(). Find! intersected chunk range = " + ch.getRangeAsString());
                    return ch;
                }
            }
        }

        return null;
    }

    public void clear() {
        synchronized (mMessageChunksLock) {
            // Empties the memory cache only; stored chunks stay in the database.
            mMessageChunks.clear();
        }
    }
}
