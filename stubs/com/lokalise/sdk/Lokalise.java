package com.lokalise.sdk;

import android.content.Context;

/**
 * Stand-in for the Lokalise SDK's entry point (the SDK is not served here). The translation
 * service can't be reached here, so the strings stay the ones bundled with the app: it keeps the
 * project it was started for, and LokaliseResources hands every look-up on to the app's resources.
 */
public final class Lokalise {

    private static volatile Context appContext;
    private static volatile String sdkToken;
    private static volatile String projectId;

    private Lokalise() {
    }

    public static void init(Context context, String sdkToken, String projectId) {
        Lokalise.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Lokalise.sdkToken = sdkToken;
        Lokalise.projectId = projectId;
    }

    /**
     * Asks for the project's newest translations. With no translation service to ask, the
     * bundled strings are the newest there are, so nothing changes.
     */
    public static void updateTranslations() {
        if (appContext == null) {
            throw new IllegalStateException("Lokalise.init must be called before updateTranslations");
        }
    }
}
