// Stand-in for the Sendbird SDK: the in-memory chat service behind it (users, group channels, messages, read marks, push tokens); its public statics are test-setup entries.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** The service lives in the app process; every read and write of its data holds LOCK. */
public final class ChatServer {
    static final Object LOCK = new Object();

    static final class UserData {
        final String id;
        String nickname = "";
        String profileUrl = "";
        final Set<String> pushTokens = new LinkedHashSet<>();

        UserData(String id) {
            this.id = id;
        }
    }

    static final class ChannelData {
        final String url;
        final String name;
        final String data;
        final long createdAt;
        final List<String> memberIds;
        final Map<String, Long> readAt = new HashMap<>();
        final List<UserMessage> messages = new ArrayList<>();

        ChannelData(String url, String name, String data, long createdAt, List<String> memberIds) {
            this.url = url;
            this.name = name;
            this.data = data;
            this.createdAt = createdAt;
            this.memberIds = memberIds;
        }

        UserMessage last() {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }

        long lastActivity() {
            return messages.isEmpty() ? createdAt : last().getCreatedAt();
        }
    }

    private static final Map<String, UserData> users = new HashMap<>();
    private static final Map<String, ChannelData> channels = new LinkedHashMap<>();
    private static long lastTs;
    private static long lastMessageId;
    private static long channelSeq;
    private static boolean online = true;

    private ChatServer() {
    }

    /** Empties the service and drops the client's connection, session, handlers and pending push token. */
    public static void reset() {
        synchronized (LOCK) {
            users.clear();
            channels.clear();
            online = true;
        }
        SendBird.resetClient();
    }

    /** Creates or updates a user's profile (users are also created on first connect or channel creation). */
    public static void putUser(String userId, String nickname, String profileUrl) {
        synchronized (LOCK) {
            UserData u = user(userId);
            u.nickname = nickname == null ? "" : nickname;
            u.profileUrl = profileUrl == null ? "" : profileUrl;
        }
    }

    /** Creates a group channel between userIds; data is the channel's data string ("orderNo|secret|tongil"). Returns its URL. */
    public static String createChannel(String name, List<String> userIds, String data) {
        if (userIds == null || userIds.isEmpty()) throw new IllegalArgumentException("a channel needs members");
        synchronized (LOCK) {
            List<String> members = new ArrayList<>(new LinkedHashSet<>(userIds));
            for (String id : members) user(id);
            String url = "group_channel_" + (++channelSeq);
            channels.put(url, new ChannelData(url, name == null ? "" : name, data == null ? "" : data, now(), members));
            return url;
        }
    }

    /** Posts a text message from senderId (a member) as if sent from that user's own device. */
    public static UserMessage sendMessage(String channelUrl, String senderId, String text) {
        synchronized (LOCK) {
            ChannelData c = channels.get(channelUrl);
            if (c == null || !c.memberIds.contains(senderId) || text == null) {
                throw new IllegalArgumentException("no such channel, not a member, or no text");
            }
            return post(c, senderId, text, UUID.randomUUID().toString());
        }
    }

    /**
     * Takes the service off the network (false) or brings it back (true). An open client starts
     * reconnecting when it goes off; it succeeds if the service is back within
     * SendBird.RECONNECT_WINDOW_MS, otherwise it reports failure and closes.
     */
    public static void setOnline(boolean on) {
        synchronized (LOCK) {
            online = on;
        }
        SendBird.networkChanged(on);
    }

    static boolean isOnline() {
        return online;
    }

    static UserData user(String id) {
        UserData u = users.get(id);
        if (u == null) {
            u = new UserData(id);
            users.put(id, u);
        }
        return u;
    }

    static User userOf(String id) {
        UserData u = user(id);
        return new User(u.id, u.nickname, u.profileUrl);
    }

    static ChannelData channel(String url) {
        return channels.get(url);
    }

    static List<ChannelData> channelsOf(String userId) {
        List<ChannelData> out = new ArrayList<>();
        for (ChannelData c : channels.values()) if (c.memberIds.contains(userId)) out.add(c);
        return out;
    }

    /** Stores a message with a new id and timestamp; the sender has read up to it. */
    static UserMessage post(ChannelData c, String senderId, String text, String requestId) {
        long ts = now();
        UserMessage m = new UserMessage(++lastMessageId, requestId, c.url, userOf(senderId), ts, text);
        c.messages.add(m);
        c.readAt.put(senderId, ts);
        return m;
    }

    static int unreadCount(ChannelData c, String userId) {
        Long read = c.readAt.get(userId);
        long since = read == null ? Long.MIN_VALUE : read;
        int n = 0;
        for (UserMessage m : c.messages) {
            if (m.getCreatedAt() > since && !userId.equals(m.getSender().getUserId())) n++;
        }
        return n;
    }

    /** Strictly increasing milliseconds, so messages never share a timestamp. */
    static long now() {
        lastTs = Math.max(System.currentTimeMillis(), lastTs + 1);
        return lastTs;
    }
}
