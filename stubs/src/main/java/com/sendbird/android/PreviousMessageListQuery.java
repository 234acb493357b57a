// Stand-in for the Sendbird SDK: loads a group channel's messages backwards in time, page by page.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreviousMessageListQuery {
    public interface MessageListQueryResult {
        void onResult(List<BaseMessage> messages, SendBirdException e);
    }

    private final ChatServer.ChannelData d;
    private long before = Long.MAX_VALUE;

    PreviousMessageListQuery(ChatServer.ChannelData d) {
        this.d = d;
    }

    /** Up to limit messages older than those already loaded; oldest first, newest first if reverse. */
    public void load(int limit, boolean reverse, final MessageListQueryResult handler) {
        List<BaseMessage> page = null;
        SendBirdException e = null;
        // Pages are read from the in-process channel's message list under the shared lock, with no
        // network request as the Sendbird SDK makes.
        synchronized (ChatServer.LOCK) {
            String me = SendBird.openUserId();
            if (me == null) e = new SendBirdException("connection required", SendBirdException.ERR_CONNECTION_REQUIRED);
            else if (!d.memberIds.contains(me)) e = new SendBirdException("not a member", SendBirdException.ERR_NOT_A_MEMBER);
            else if (limit <= 0) e = new SendBirdException("limit must be positive", SendBirdException.ERR_INVALID_PARAMETER);
            else {
                page = new ArrayList<>();
                int i = d.messages.size() - 1;
                while (i >= 0 && d.messages.get(i).getCreatedAt() >= before) i--;
                for (; i >= 0 && page.size() < limit; i--) page.add(d.messages.get(i));
                if (!page.isEmpty()) before = page.get(page.size() - 1).getCreatedAt();
                if (!reverse) Collections.reverse(page);
            }
        }
        final List<BaseMessage> result = page;
        final SendBirdException err = e;
        SendBird.post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(result, err);
            }
        });
    }
}
