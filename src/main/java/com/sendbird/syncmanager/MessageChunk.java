/*
 * Describes one inclusive time range of a channel's messages under a MessageFilter, with flags
 * telling whether each end has been synced. Range and filter together decide whether a message
 * belongs to the chunk. Two chunks of the same channel whose ranges overlap and whose filters are
 * equal can merge into their combined range.
 */
package com.sendbird.syncmanager;

import com.sendbird.android.BaseMessage;

import java.util.UUID;

class MessageChunk {
    private static final String TAG = "MessageChunk";

    /**
     * Key under which MessageChunkContainer stores the chunk.
     */
    private String mChunkId;
    private String mChannelUrl;
    private long mStartAt;
    private long mEndAt;
    private MessageFilter mFilter;
    private boolean mIsStartSynced;
    private boolean mIsEndSynced;

    public MessageChunk(String chunkId, String channelUrl, long startAt, long endAt, MessageFilter filter, boolean isStartSynced, boolean isEndSynced) {
        mChunkId = chunkId;
        mChannelUrl = channelUrl;
        mStartAt = startAt;
        mEndAt = endAt;
        mFilter = filter;
        mIsStartSynced = isStartSynced;
        mIsEndSynced = isEndSynced;
    }

    public MessageChunk(String channelUrl, long startAt, long endAt, MessageFilter filter) {
        // Generated IDs are the channel URL, an underscore and a random UUID, so each new chunk
        // gets its own ID.
        mChunkId = channelUrl + "_" + UUID.randomUUID().toString();
        mChannelUrl = channelUrl;
        mStartAt = startAt;
        mEndAt = endAt;
        mFilter = filter;
        mIsStartSynced = false;
        mIsEndSynced = false;
    }

    public String getChunkId() {
        return mChunkId;
    }

    public String getChannelUrl() {
        return mChannelUrl;
    }

    public long getStartAt() {
        return mStartAt;
    }

    public long getEndAt() {
        return mEndAt;
    }

    public MessageFilter getFilter() {
        return mFilter;
    }

    public boolean isStartSynced() {
        return mIsStartSynced;
    }

    public boolean isEndSynced() {
        return mIsEndSynced;
    }

    public void setStartSynced(boolean flag) {
        mIsStartSynced = flag;
    }

    public void setEndSynced(boolean flag) {
        mIsEndSynced = flag;
    }

    public boolean isParent() {
        return mFilter.isParent();
    }

    public boolean isMessageInChunk(BaseMessage message) {
        // Both bounds are inclusive: for [100, 200], messages created at 100 or at 200 count, if
        // the filter accepts them.
        return message.getCreatedAt() >= mStartAt &&
                message.getCreatedAt() <= mEndAt &&
                mFilter.isValidMessage(message);
    }

    void merge(MessageChunk mergingChunk) {
        Logger.d(TAG, "merge(). acquirer range = " + getRangeAsString() + ", merged = " + mergingChunk.getRangeAsString());

        // Only widens this chunk and leaves the other unchanged; sync flags are not touched. E.g.
        // [100, 200] merged with [150, 300] becomes [100, 300], while disjoint ranges or differing
        // filters change nothing.
        if (isIntersectWith(mergingChunk) && mFilter.isEquals(mergingChunk.getFilter())) {
            mStartAt = mStartAt <= mergingChunk.getStartAt() ? mStartAt : mergingChunk.getStartAt();
            mEndAt = mEndAt >= mergingChunk.getEndAt() ? mEndAt : mergingChunk.getEndAt();
        }
    }

    boolean isIntersectWith(MessageChunk mergeRequestedChunk) {
        // A chunk never intersects itself or a chunk of another channel. Ranges touching at one
        // point count, e.g. [100, 200] and [200, 300]; filters are not compared here.
        if (mergeRequestedChunk == null) return false;
        if (this == mergeRequestedChunk) return false;
        if (!mergeRequestedChunk.getChannelUrl().equals(mChannelUrl)) return false;

        return getStartAt() <= mergeRequestedChunk.getEndAt() &&
                getEndAt() >= mergeRequestedChunk.getStartAt();
    }

    String getRangeAsString() {
        return "[" + getStartAt() + " - " + getEndAt() + "]";
    }
}
