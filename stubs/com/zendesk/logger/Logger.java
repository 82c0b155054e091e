package com.zendesk.logger;

/**
 * Stand-in for the Zendesk SDK's Logger (the SDK is not served here): whether the support SDK
 * writes its own log lines.
 */
public final class Logger {

    private static volatile boolean loggable;

    private Logger() {
    }

    public static void setLoggable(boolean loggable) {
        Logger.loggable = loggable;
    }
}
