// Stand-in for the Sendbird SDK: a group channel of the in-memory chat service, read live (members, data, unread count, last message) and written through (send, mark read).
package com.sendbird.android;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GroupChannel {
    public interface GroupChannelGetHandler {
        void onResult(GroupChannel channel, SendBirdException e);
    }

    public interface SendUserMessageHandler {
        void onSent(UserMessage message, SendBirdException e);
    }

    final ChatServer.ChannelData d;

    GroupChannel(ChatServer.ChannelData d) {
        this.d = d;
    }

    public static GroupChannelListQuery createMyGroupChannelListQuery() {
        return new GroupChannelListQuery();
    }

    /** The channel at url, for a connected member (the channel screen opens it by URL). */
    public static void getChannel(String url, final GroupChannelGetHandler handler) {
        GroupChannel ch = null;
        SendBirdException e = null;
        synchronized (ChatServer.LOCK) {
            String me = SendBird.openUserId();
            ChatServer.ChannelData c = ChatServer.channel(url);
            if (me == null) e = new SendBirdException("connection required", SendBirdException.ERR_CONNECTION_REQUIRED);
            else if (c == null) e = new SendBirdException("channel not found: " + url, SendBirdException.ERR_NOT_FOUND);
            else if (!c.memberIds.contains(me)) e = new SendBirdException("not a member", SendBirdException.ERR_NOT_A_MEMBER);
            else ch = new GroupChannel(c);
        }
        final GroupChannel result = ch;
        final SendBirdException err = e;
        SendBird.post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(result, err);
            }
        });
    }

    public String getUrl() {
        return d.url;
    }

    public String getName() {
        return d.name;
    }

    /** Free-form channel data; "" if none was given. */
    public String getData() {
        return d.data;
    }

    public List<Member> getMembers() {
        synchronized (ChatServer.LOCK) {
            List<Member> out = new ArrayList<>();
            for (String id : d.memberIds) {
                User u = ChatServer.userOf(id);
                out.add(new Member(u.getUserId(), u.getNickname(), u.getProfileUrl()));
            }
            return out;
        }
    }

    /** Messages from others after the current user's read mark; 0 with no current user. */
    public int getUnreadMessageCount() {
        User me = SendBird.getCurrentUser();
        if (me == null) return 0;
        synchronized (ChatServer.LOCK) {
            return ChatServer.unreadCount(d, me.getUserId());
        }
    }

    public BaseMessage getLastMessage() {
        synchronized (ChatServer.LOCK) {
            return d.last();
        }
    }

    /** Marks every message so far as read by the current user. */
    public void markAsRead() {
        synchronized (ChatServer.LOCK) {
            String me = SendBird.openUserId();
            if (me != null && d.memberIds.contains(me)) d.readAt.put(me, ChatServer.now());
        }
    }

    /**
     * Returns the pending message (id 0) at once; the handler then gets the stored message (new id
     * and timestamp, same request id) or, on failure, the pending message with the error.
     */
    public UserMessage sendUserMessage(String text, final SendUserMessageHandler handler) {
        final UserMessage pending;
        UserMessage sent = null;
        SendBirdException e = null;
        synchronized (ChatServer.LOCK) {
            User sender = SendBird.getCurrentUser();
            String me = SendBird.openUserId();
            pending = new UserMessage(0, UUID.randomUUID().toString(), d.url, sender, ChatServer.now(), text);
            if (me == null) e = new SendBirdException("connection required", SendBirdException.ERR_CONNECTION_REQUIRED);
            else if (ChatServer.channel(d.url) != d) e = new SendBirdException("channel not found", SendBirdException.ERR_NOT_FOUND);
            else if (!d.memberIds.contains(me)) e = new SendBirdException("not a member", SendBirdException.ERR_NOT_A_MEMBER);
            else if (text == null || text.isEmpty()) e = new SendBirdException("empty message", SendBirdException.ERR_INVALID_PARAMETER);
            else sent = ChatServer.post(d, me, text, pending.getRequestId());
        }
        final UserMessage result = sent != null ? sent : pending;
        final SendBirdException err = e;
        SendBird.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) handler.onSent(result, err);
            }
        });
        return pending;
    }

    public PreviousMessageListQuery createPreviousMessageListQuery() {
        return new PreviousMessageListQuery(d);
    }
}
