package com.zopim.android.sdk.widget;

/**
 * Stand-in for Zopim Chat v1's ChatWidgetService (the SDK is not served here): the floating chat
 * widget, which the app turns off.
 */
public final class ChatWidgetService {

    private static volatile boolean disabled;

    private ChatWidgetService() {
    }

    public static void disable() {
        disabled = true;
    }
}
