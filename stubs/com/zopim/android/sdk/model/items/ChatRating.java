package com.zopim.android.sdk.model.items;

import com.zopim.android.sdk.model.ChatLog;

/**
 * Stand-in for Zopim Chat v1's ChatRating (the SDK is not served here): the rating the rider gave
 * the chat, as a row of the chat log.
 */
public class ChatRating extends RowItem {

    private final ChatLog.Rating rating;

    public ChatRating(String id, long timestamp, ChatLog.Rating rating) {
        super(id, timestamp);
        this.rating = rating;
    }

    public ChatLog.Rating getRating() {
        return rating;
    }

    @Override
    public String toString() {
        return "ChatRating{" + getId() + ": " + rating + "}";
    }
}
