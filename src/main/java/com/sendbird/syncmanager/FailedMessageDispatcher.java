/*
 * Keeps in-memory, per-channel queues of messages that failed to send, mirrored in the storage of
 * MessageManager's message container. Each load, upsert or removal goes to the container first and
 * touches the matching FailedMessageQueue only when storage reports no error. It then calls the
 * caller's handler and broadcasts the change through MessageManager. Queues are shared per channel
 * URL through a reference count kept by createQueue and removeQueue. A Timer periodically purges
 * failed messages older than the configured retention. setup does the first purge and starts that
 * timer, and pause and resume stop or restart both the timer and queue resending.
 */
package com.sendbird.syncmanager;

import android.util.Log;

import com.sendbird.android.BaseMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBirdException;
import com.sendbird.syncmanager.handler.CompletionHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

class FailedMessageDispatcher {
    private static FailedMessageDispatcher sInstance;

    private Timer mFailedMessageRetentionChecker;
    /**
     * Oldest timestamp reported by the last expired-message removal; the retention checker skips
     * storage while its cutoff is not past this value. While it is 0, any cutoff after epoch 0
     * triggers a removal.
     */
    private long mOldestFailedMessageTs = 0;

    private static final String TAG = "FailedMessageQueue";
    /**
     * Concurrent map because the Timer thread reaches it through removeExpiredMessages alongside
     * ordinary callers.
     */
    private Map<String, FailedMessageQueue> mQueueMap = new ConcurrentHashMap<>();

    // 생성자
    private FailedMessageDispatcher() {
    }

    // 전역 인스턴스 반환
    static FailedMessageDispatcher getInstance() {
        if (sInstance == null) sInstance = new FailedMessageDispatcher();

        return sInstance;
    }

    // 전역 설정
    void setup(final CompletionHandler handler) {
        // 보관 기간이 지난 메시지(만료된 메시지)를 일괄 삭제
        removeExpiredMessages(new CompletionHandler() {
            // The checker starts even when the purge reported an error, and the caller's handler
            // receives that error after the timer is scheduled.
            @Override
            public void onCompleted(SendBirdException e) {
                // 전송 실패 보관 기간이 지난 메시지를 삭제하는 쓰레드 시작
                startFailedMessageRetentionChecker();

                if (handler != null) handler.onCompleted(e);
            }
        });
    }

    /**
     * 메시지 관리
     **/

    // 대기열에 쌓여있는 메시지 목록을 반환 (전송 실패된)
    List<BaseMessage> getMessages(String channelUrl) {
        FailedMessageQueue queue = mQueueMap.get(channelUrl);
        if (queue != null) {
            // Returns a copy, so callers can change the list without changing the queue; a channel
            // with no queue gives an empty list rather than null.
            return new ArrayList<>(queue.getMessages());
        } else {
            return new ArrayList<>();
        }
    }

    // 전송 실패 메시지 목록을 로드
    void loadFailedMessages(final String channelUrl, final MessageFilter messageFilter, final MessageContainer.GetMessagesHandler handler) {
        // On success every stored failed message of the channel is appended to the live queue,
        // before the filter below runs.
        MessageManager.getInstance().getMessageContainer().loadFailedMessages(channelUrl, new MessageContainer.GetMessagesHandler() {
            @Override
            public void onResult(List<BaseMessage> messages, SendBirdException e) {
                if (e != null) {
                    Log.e(TAG, "loadFailedMessages. " + e.getMessage());
                } else {
                    FailedMessageQueue queue = mQueueMap.get(channelUrl);
                    if (queue != null) queue.appendMessages(messages);
                }

                // Rejected messages are removed in place from the container's list, so the handler
                // gets only messages the filter accepts; the error, if any, is still passed along.
                Iterator<BaseMessage> iter = messages.iterator();
                while (iter.hasNext()) {
                    BaseMessage message = iter.next();
                    if (messageFilter.isValidMessage(message)) continue;

                    iter.remove();
                }

                if (handler != null) handler.onResult(messages, e);
            }
        });
    }

    // 대기열에 새로운 메시지들을 추가하거나 기존의 메시지들을 덮어쓰기한다.
    void upsertMessages(final String channelUrl, List<BaseMessage> upsertingMessages, final MessageContainer.UpsertMessageHandler handler) {
        // Storage decides which messages are new and which replace stored ones; only the inserted
        // list is appended to the queue.
        MessageManager.getInstance().getMessageContainer().upsertFailedMessages(channelUrl, upsertingMessages, new MessageContainer.UpsertMessageHandler() {
            @Override
            public void onResult(List<BaseMessage> inserted, List<BaseMessage> updated, SendBirdException e) {
                if (e != null) {
                    Log.e(TAG, "upsertFailedMessages. " + e.getMessage());
                } else {
                    FailedMessageQueue queue = mQueueMap.get(channelUrl);
                    if (queue != null) queue.appendMessages(inserted);
                }

                if (handler != null) handler.onResult(inserted, updated, e);

                // Both broadcasts follow the caller's handler and go out on error as well, with
                // whatever lists the container returned.
                MessageManager.getInstance().broadcastFailedMessagesInserted(channelUrl, inserted);
                MessageManager.getInstance().broadcastFailedMessagesUpdated(channelUrl, updated, FailedMessageEventActionReason.NONE);

                // Each upsert is followed by trimming the channel to the maximum count in storage;
                // trimmed request IDs leave the queue and are broadcast separately.
                removeExceedingMaxCount(channelUrl);
            }
        });
    }

    void removeMessages(final String channelUrl, List<BaseMessage> removingMessages, final FailedMessageEventActionReason reason, final CompletionHandler handler) {
        // Failed messages are identified by request ID. A message with an empty request ID is
        // skipped, so it is neither removed from storage nor reported as deleted.
        final List<String> requestIds = new ArrayList<>();
        for (BaseMessage message : removingMessages) {
            if (SyncManagerUtils.getRequestId(message).isEmpty()) continue;

            String requestId = SyncManagerUtils.getRequestId(message);
            if (requestId != null && !requestId.isEmpty()) requestIds.add(requestId);
        }

        MessageManager.getInstance().getMessageContainer().removeFailedMessages(requestIds, new CompletionHandler() {
            @Override
            public void onCompleted(SendBirdException e) {
                if (e != null) {
                    Log.e(TAG, "removeFailedMessages. " + e.getMessage());
                } else {
                    FailedMessageQueue queue = mQueueMap.get(channelUrl);
                    if (queue != null) queue.removeMessages(requestIds);
                }

                if (handler != null) handler.onCompleted(e);

                // The deleted broadcast follows the caller's handler and is sent even when storage
                // removal failed.
                MessageManager.getInstance().broadcastFailedMessagesDeleted(channelUrl, requestIds, reason);
            }
        });
    }

    void removeExpiredMessages(final CompletionHandler handler) {
        // Storage removes expired failed messages across all channels and returns their request
        // IDs grouped by channel URL, plus a timestamp kept for the retention checker.
        MessageManager.getInstance().getMessageContainer().removeExpiredFailedMessages(new MessageContainer.RemoveExpiredMessagesHandler() {
            @Override
            public void onResult(Map<String, List<String>> removedRequestIdsMap, Long oldestUnixTimestamp, SendBirdException e) {
                mOldestFailedMessageTs = oldestUnixTimestamp;
                // Each channel's removed IDs leave its queue, if one exists, and are broadcast
                // with the retention-expired reason; the handler runs once after all channels.
                for (Map.Entry<String, List<String>> channelUrlRequestIdsPair : removedRequestIdsMap.entrySet()) {
                    String channelUrl = channelUrlRequestIdsPair.getKey();
                    List<String> requestIds = channelUrlRequestIdsPair.getValue();

                    FailedMessageQueue queue = mQueueMap.get(channelUrl);
                    if (queue != null) queue.removeMessages(requestIds);

                    MessageManager.getInstance().broadcastFailedMessagesDeleted(channelUrl, requestIds, FailedMessageEventActionReason.REMOVE_RETENTION_EXPIRED);
                }

                if (handler != null) handler.onCompleted(e);
            }
        });
    }

    void removeExceedingMaxCount(final String channelUrl) {
        MessageManager.getInstance().getMessageContainer().removeExceedingMaxCountFailedMessages(channelUrl, new MessageContainer.RemoveExceedingMessagesHandler() {
            @Override
            public void onResult(List<String> removedRequestIds, SendBirdException e) {
                // On error nothing changes in memory and nothing is broadcast.
                if (e == null) {
                    FailedMessageQueue queue = mQueueMap.get(channelUrl);
                    if (queue != null) queue.removeMessages(removedRequestIds);

                    MessageManager.getInstance().broadcastFailedMessagesDeleted(channelUrl, removedRequestIds, FailedMessageEventActionReason.REMOVE_EXCEEDED_MAX_COUNT);
                }
            }
        });
    }

    /**
     * 제어
     **/
    // 전송 실패된 메시지들 전송 재개
    void resume() {
        // Restarting the checker runs a check at once, since its first delay is 0, before every
        // queue resumes resending.
        startFailedMessageRetentionChecker();
        resumeAllQueues();
    }

    // 전송 실패된 메시지들 전송 일시 정지
    void pause() {
        stopFailedMessageRetentionChecker();
        pauseAllQueues();
    }

    void createQueue(GroupChannel channel) {
        // A second create for the same URL raises the existing queue's count instead of replacing
        // it, so the queue and its messages survive.
        FailedMessageQueue queue = mQueueMap.get(channel.getUrl());
        if (queue != null) {
            queue.increaseCount();
        } else {
            mQueueMap.put(channel.getUrl(), new FailedMessageQueue(channel));
        }
    }

    void removeQueue(String channelUrl) {
        FailedMessageQueue queue = mQueueMap.get(channelUrl);
        if (queue != null) {
            queue.decreaseCount();
            // The queue leaves the map only when its count reaches 0; earlier calls just decrement
            // it.
            if (queue.getCollectionReferenceCount() == 0) mQueueMap.remove(channelUrl);
        }
    }

    void clearCache() {
        // Queues are paused before they are dropped from the map.
        pauseAllQueues();
        mQueueMap.clear();
    }

    /**
     * 기타
     **/
    // 전송 실패된 메시지의 보관 기간이 지난 메시지를 제거하는 쓰레드
    private void startFailedMessageRetentionChecker() {
        // 5 seconds in test mode, otherwise 12 hours (43,200,000 ms). Any earlier timer is
        // cancelled first, so starting twice leaves one checker.
        final long intervalOfCheckingRetention = SendBirdSyncManager.TEST_MODE ? 5 * 1000 : 12 * 60 * 60 * 1000;
        stopFailedMessageRetentionChecker();

        mFailedMessageRetentionChecker = new Timer();
        mFailedMessageRetentionChecker.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                final int failedMessageRetentionDays = SendBirdSyncManager.getInstance().getOptions().getFailedMessageRetentionDays();
                // Cutoff is now minus retention days in ms; e.g. 7 days lies 7 × 86,400,000 =
                // 604,800,000 ms before now. The 24L makes the product long, so large day counts
                // do not overflow int.
                final long retentionTs = System.currentTimeMillis() - (failedMessageRetentionDays * 24L * 60 * 60 * 1000);
                boolean isExpired = retentionTs > mOldestFailedMessageTs;
                if (!isExpired) return;

                // Runs on the Timer thread with no handler; the callback updates the oldest
                // timestamp for the next run.
                FailedMessageDispatcher.getInstance().removeExpiredMessages(null);
            }
        }, 0, intervalOfCheckingRetention);
    }

    private void stopFailedMessageRetentionChecker() {
        if (mFailedMessageRetentionChecker != null) mFailedMessageRetentionChecker.cancel();
        // Nulling the field lets the next start find nothing to cancel.
        mFailedMessageRetentionChecker = null;
    }

    private void resumeAllQueues() {
        for (FailedMessageQueue queue : mQueueMap.values()) {
            if (queue != null) queue.resumeResending();
        }
    }

    private void pauseAllQueues() {
        for (FailedMessageQueue queue : mQueueMap.values()) {
            if (queue != null) queue.pauseResending();
        }
    }
}
