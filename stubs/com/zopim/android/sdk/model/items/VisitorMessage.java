package com.zopim.android.sdk.model.items;

/**
 * Stand-in for Zopim Chat v1's VisitorMessage (the SDK is not served here): a message the rider
 * sent in the chat log.
 */
public class VisitorMessage extends RowItem {

    private final String message;

    public VisitorMessage(String id, long timestamp, String message) {
        super(id, timestamp);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "VisitorMessage{" + getId() + ": " + message + "}";
    }
}
