package via.rider.analytics.enums;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * How the rider reached the welcome screen: when the app starts (the screen's activity is the
 * root of its task) or on the way back from another screen of the app.
 */
public enum WelcomeScreenEntryPoint {
    AppLaunch("app_launch"),
    InApp("in_app");

    private final String value;

    WelcomeScreenEntryPoint(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static WelcomeScreenEntryPoint from(Fragment fragment) {
        Activity activity = fragment.getActivity();
        return activity == null || activity.isTaskRoot() ? AppLaunch : InApp;
    }
}
