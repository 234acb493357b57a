// Stand-in for the Sendbird SDK: pages through the connected user's group channels (latest activity first) with the empty-channel and name filters.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class GroupChannelListQuery {
    public interface GroupChannelListQueryResultHandler {
        void onResult(List<GroupChannel> list, SendBirdException e);
    }

    /** Page size. */
    static final int LIMIT = 20;

    private boolean includeEmpty = false;
    private String nameContains = "";
    private int offset;
    private boolean hasNext = true;

    GroupChannelListQuery() {
    }

    public boolean hasNext() {
        synchronized (ChatServer.LOCK) {
            return hasNext;
        }
    }

    /** true: channels without messages are listed too (default false). */
    public void setIncludeEmpty(boolean includeEmpty) {
        this.includeEmpty = includeEmpty;
    }

    /** Only channels whose name contains text (case-insensitive); "" or null lists all. */
    public void setChannelNameContainsFilter(String text) {
        this.nameContains = text == null ? "" : text.toLowerCase(Locale.ROOT);
    }

    /**
     * The next page, computed at the call with the filters set at that moment; the handler gets it
     * on the main looper (an empty list once hasNext() is false, null with an error).
     */
    public void next(final GroupChannelListQueryResultHandler handler) {
        List<GroupChannel> page = null;
        SendBirdException e = null;
        synchronized (ChatServer.LOCK) {
            String me = SendBird.openUserId();
            if (me == null) {
                e = new SendBirdException("connection required", SendBirdException.ERR_CONNECTION_REQUIRED);
            } else {
                List<ChatServer.ChannelData> all = new ArrayList<>();
                for (ChatServer.ChannelData c : ChatServer.channelsOf(me)) {
                    if (!includeEmpty && c.messages.isEmpty()) continue;
                    if (!c.name.toLowerCase(Locale.ROOT).contains(nameContains)) continue;
                    all.add(c);
                }
                Collections.sort(all, new Comparator<ChatServer.ChannelData>() {
                    @Override
                    public int compare(ChatServer.ChannelData a, ChatServer.ChannelData b) {
                        int byTime = Long.compare(b.lastActivity(), a.lastActivity());
                        return byTime != 0 ? byTime : a.url.compareTo(b.url);
                    }
                });
                page = new ArrayList<>();
                int end = hasNext ? Math.min(all.size(), offset + LIMIT) : offset;
                for (int i = offset; i < end; i++) page.add(new GroupChannel(all.get(i)));
                offset = Math.max(offset, end);
                hasNext = end < all.size();
            }
        }
        final List<GroupChannel> result = page;
        final SendBirdException err = e;
        SendBird.post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(result, err);
            }
        });
    }
}
