package com.zopim.android.sdk.model.items;

/**
 * Stand-in for Zopim Chat v1's RowItem (the SDK is not served here): one row of the chat log,
 * with the id it is kept under and the time it arrived.
 */
public abstract class RowItem {

    private final String id;
    private final long timestamp;

    protected RowItem(String id, long timestamp) {
        this.id = id;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }
}
