// Stand-in for the Sendbird SDK: a chat user as the in-memory chat service knows it (id, nickname, profile image URL).
package com.sendbird.android;

public class User {
    private final String userId;
    private final String nickname;
    private final String profileUrl;

    User(String userId, String nickname, String profileUrl) {
        this.userId = userId;
        this.nickname = nickname;
        this.profileUrl = profileUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileUrl() {
        return profileUrl;
    }
}
