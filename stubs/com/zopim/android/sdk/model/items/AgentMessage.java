package com.zopim.android.sdk.model.items;

/**
 * Stand-in for Zopim Chat v1's AgentMessage (the SDK is not served here): a message from a support
 * agent in the chat log.
 */
public class AgentMessage extends RowItem {

    private final String displayName;
    private final String message;

    public AgentMessage(String id, long timestamp, String displayName, String message) {
        super(id, timestamp);
        this.displayName = displayName;
        this.message = message;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AgentMessage{" + getId() + ", " + displayName + ": " + message + "}";
    }
}
