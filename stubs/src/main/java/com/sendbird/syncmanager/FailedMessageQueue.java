// Stand-in for SyncManager: one channel's failed messages in memory, shared by reference count, resent while resending is on and chat is connected.
package com.sendbird.syncmanager;

import com.sendbird.android.BaseMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.UserMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FailedMessageQueue {
    private final GroupChannel mChannel;
    /** requestId -> message, in arrival order. */
    private final Map<String, BaseMessage> mMessages = new LinkedHashMap<>();
    /** The message being resent, if any. */
    private UserMessage mSending;
    private int mReferenceCount = 1;
    private boolean mResending;

    FailedMessageQueue(GroupChannel channel) {
        mChannel = channel;
    }

    synchronized List<BaseMessage> getMessages() {
        return new ArrayList<>(mMessages.values());
    }

    synchronized void appendMessages(List<BaseMessage> messages) {
        for (BaseMessage m : messages) {
            String id = SyncManagerUtils.getRequestId(m);
            if (!id.isEmpty()) mMessages.put(id, m);
        }
    }

    synchronized void removeMessages(List<String> requestIds) {
        mMessages.keySet().removeAll(requestIds);
    }

    synchronized void increaseCount() {
        mReferenceCount++;
    }

    synchronized void decreaseCount() {
        if (mReferenceCount > 0) mReferenceCount--;
    }

    synchronized int getCollectionReferenceCount() {
        return mReferenceCount;
    }

    synchronized void pauseResending() {
        mResending = false;
    }

    /**
     * Resends the queued text messages one at a time, oldest first, while resending is on and chat
     * is connected. One that goes through is removed from the store (and the queues) through the
     * dispatcher; a failure stops the round and leaves the message queued for the next resume.
     */
    void resumeResending() {
        synchronized (this) {
            mResending = true;
        }
        sendNext();
    }

    private void sendNext() {
        final UserMessage failed;
        synchronized (this) {
            if (!mResending || mSending != null) return;
            if (SendBird.getConnectionState() != SendBird.ConnectionState.OPEN) return;
            UserMessage next = null;
            for (BaseMessage m : mMessages.values()) {
                if (m instanceof UserMessage) {
                    next = (UserMessage) m;
                    break;
                }
            }
            if (next == null) return;
            failed = mSending = next;
        }
        mChannel.sendUserMessage(failed.getMessage(), new GroupChannel.SendUserMessageHandler() {
            @Override
            public void onSent(UserMessage message, SendBirdException e) {
                synchronized (FailedMessageQueue.this) {
                    mSending = null;
                    if (e == null) mMessages.remove(failed.getRequestId());
                }
                if (e != null) return;
                FailedMessageDispatcher.getInstance().removeMessages(mChannel.getUrl(),
                        Collections.<BaseMessage>singletonList(failed), FailedMessageEventActionReason.NONE, null);
                sendNext();
            }
        });
    }
}
