package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.EmailTranscript;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Zopim Chat v1's ZopimChat (the SDK is not served here). The chat service can't be
 * had here: this keeps the account, settings, push token and rider the app gives it, and starting
 * it connects the chat of ZopimChatApi, which keeps the log.
 */
public final class ZopimChat {

    private static volatile Config config;
    private static volatile String pushToken;
    private static volatile VisitorInfo visitorInfo;

    private ZopimChat() {
    }

    /** Starts the chat for the given account; the returned settings apply to it. */
    public static Config init(String accountKey) {
        Config started = new Config(accountKey);
        config = started;
        ZopimChatApi.getDataSource().connect();
        return started;
    }

    public static void setPushToken(String token) {
        pushToken = token;
    }

    public static void setVisitorInfo(VisitorInfo info) {
        visitorInfo = info;
    }

    /** The settings of the started chat. */
    public static final class Config {

        private final String accountKey;
        private EmailTranscript emailTranscript = EmailTranscript.PROMPT;
        private boolean fileSending;

        Config(String accountKey) {
            this.accountKey = accountKey;
        }

        public Config emailTranscript(EmailTranscript emailTranscript) {
            this.emailTranscript = emailTranscript;
            return this;
        }

        public Config fileSending(boolean fileSending) {
            this.fileSending = fileSending;
            return this;
        }
    }

    /** The settings of one chat session, handed to the chat screen in its intent. */
    public static class SessionConfig implements Serializable {

        private List<String> tags = Collections.emptyList();
        private String department;

        public SessionConfig tags(String... tags) {
            this.tags = Arrays.asList(tags);
            return this;
        }

        public SessionConfig department(String department) {
            this.department = department;
            return this;
        }

        @Override
        public String toString() {
            return "SessionConfig{department=" + department + ", tags=" + tags + "}";
        }
    }
}
