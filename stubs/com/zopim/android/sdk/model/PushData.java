package com.zopim.android.sdk.model;

import java.util.Map;

/**
 * Stand-in for Zopim Chat v1's PushData (the SDK is not served here): a chat push message, read
 * from the data of a Firebase message ("type", "author" and "message"). A type other than
 * "message" is UNKNOWN.
 */
public class PushData {

    public enum Type {
        MESSAGE,
        UNKNOWN
    }

    private final Type type;
    private final String author;
    private final String message;

    private PushData(Type type, String author, String message) {
        this.type = type;
        this.author = author;
        this.message = message;
    }

    public static PushData getChatNotification(Map<String, String> data) {
        String type = data != null ? data.get("type") : null;
        return new PushData("message".equalsIgnoreCase(type) ? Type.MESSAGE : Type.UNKNOWN,
                data != null ? data.get("author") : null,
                data != null ? data.get("message") : null);
    }

    public Type getType() {
        return type;
    }

    public String getAuthor() {
        return author;
    }

    public String getMessage() {
        return message;
    }
}
