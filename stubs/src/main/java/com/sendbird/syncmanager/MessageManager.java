// Stand-in for SyncManager: holds the failed-message container and the chunk cache, and broadcasts failed-message changes to registered listeners.
package com.sendbird.syncmanager;

import com.sendbird.android.BaseMessage;
import com.sendbird.android.SendBirdException;
import com.sendbird.syncmanager.handler.CompletionHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class MessageManager {
    interface FailedMessageListener {
        void onInserted(String channelUrl, List<BaseMessage> messages);

        void onUpdated(String channelUrl, List<BaseMessage> messages, FailedMessageEventActionReason reason);

        void onDeleted(String channelUrl, List<String> requestIds, FailedMessageEventActionReason reason);
    }

    private static MessageManager sInstance;

    private final MessageContainer mMessageContainer = new MessageContainer();
    private final MessageChunkContainer mChunkContainer = new MessageChunkContainer();
    private final List<FailedMessageListener> mListeners = new CopyOnWriteArrayList<>();

    static synchronized MessageManager getInstance() {
        if (sInstance == null) sInstance = new MessageManager();
        return sInstance;
    }

    MessageContainer getMessageContainer() {
        return mMessageContainer;
    }

    /** For the current user: drops the cached queues, reloads the chunk cache, purges expired failed messages. */
    void setup(final CompletionHandler handler) {
        FailedMessageDispatcher.getInstance().clearCache();
        mChunkContainer.setup(new CompletionHandler() {
            @Override
            public void onCompleted(final SendBirdException chunkError) {
                FailedMessageDispatcher.getInstance().setup(new CompletionHandler() {
                    @Override
                    public void onCompleted(SendBirdException e) {
                        if (handler != null) handler.onCompleted(chunkError != null ? chunkError : e);
                    }
                });
            }
        });
    }

    void addFailedMessageListener(FailedMessageListener listener) {
        mListeners.add(listener);
    }

    void removeFailedMessageListener(FailedMessageListener listener) {
        mListeners.remove(listener);
    }

    void broadcastFailedMessagesInserted(String channelUrl, List<BaseMessage> messages) {
        if (messages == null || messages.isEmpty()) return;
        for (FailedMessageListener l : mListeners) l.onInserted(channelUrl, messages);
    }

    void broadcastFailedMessagesUpdated(String channelUrl, List<BaseMessage> messages, FailedMessageEventActionReason reason) {
        if (messages == null || messages.isEmpty()) return;
        for (FailedMessageListener l : mListeners) l.onUpdated(channelUrl, messages, reason);
    }

    void broadcastFailedMessagesDeleted(String channelUrl, List<String> requestIds, FailedMessageEventActionReason reason) {
        if (requestIds == null || requestIds.isEmpty()) return;
        for (FailedMessageListener l : mListeners) l.onDeleted(channelUrl, requestIds, reason);
    }
}
