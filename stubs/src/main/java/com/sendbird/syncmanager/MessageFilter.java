// Stand-in for SyncManager: which messages a view of a channel holds, here chosen by sender; with no senders it is the parent filter (every message).
package com.sendbird.syncmanager;

import com.sendbird.android.BaseMessage;
import com.sendbird.android.User;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

class MessageFilter {
    private final Set<String> mSenderUserIds;

    /** senderUserIds null or empty: every message. */
    MessageFilter(Collection<String> senderUserIds) {
        mSenderUserIds = senderUserIds == null ? Collections.<String>emptySet() : new TreeSet<>(senderUserIds);
    }

    boolean isParent() {
        return mSenderUserIds.isEmpty();
    }

    boolean isValidMessage(BaseMessage message) {
        if (message == null) return false;
        if (isParent()) return true;
        User sender = message.getSender();
        return sender != null && mSenderUserIds.contains(sender.getUserId());
    }

    boolean isEquals(MessageFilter other) {
        return other != null && mSenderUserIds.equals(other.mSenderUserIds);
    }

    @Override
    public String toString() {
        return isParent() ? "MessageFilter{all}" : "MessageFilter{senders=" + mSenderUserIds + "}";
    }
}
