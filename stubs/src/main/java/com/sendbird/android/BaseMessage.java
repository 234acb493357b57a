// Stand-in for the Sendbird SDK: a chat message (server id, client request id, channel, sender, timestamps).
package com.sendbird.android;

public abstract class BaseMessage {
    private final long messageId;
    private final String requestId;
    private final String channelUrl;
    private final User sender;
    private final long createdAt;

    BaseMessage(long messageId, String requestId, String channelUrl, User sender, long createdAt) {
        this.messageId = messageId;
        this.requestId = requestId == null ? "" : requestId;
        this.channelUrl = channelUrl;
        this.sender = sender;
        this.createdAt = createdAt;
    }

    /** Client id given when sending, kept by the sent and the failed copy alike; "" if none. */
    public String getRequestId() {
        return requestId;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public User getSender() {
        return sender;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /** Time of the last edit; 0 because this service has no editing. */
    public long getUpdatedAt() {
        return 0;
    }
}
