// Stand-in for the Sendbird SDK: a text message sent by a user.
package com.sendbird.android;

public class UserMessage extends BaseMessage {
    private final String message;

    UserMessage(long messageId, String requestId, String channelUrl, User sender, long createdAt, String message) {
        super(messageId, requestId, channelUrl, sender, createdAt);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
