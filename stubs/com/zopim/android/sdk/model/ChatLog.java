package com.zopim.android.sdk.model;

/**
 * Stand-in for Zopim Chat v1's ChatLog (the SDK is not served here): holds the rating a rider can
 * give a chat.
 */
public final class ChatLog {

    private ChatLog() {
    }

    public enum Rating {
        GOOD("good"),
        BAD("bad"),
        UNRATED("unrated");

        private final String value;

        Rating(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
