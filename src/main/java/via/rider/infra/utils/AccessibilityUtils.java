package via.rider.infra.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import via.rider.infra.ViaInfra;

/**
 * Accessibility state of the device.
 */
public final class AccessibilityUtils {

    private AccessibilityUtils() {
    }

    /**
     * Whether a screen reader (TalkBack or the like: accessibility on with touch exploration) is
     * running.
     */
    public static boolean isVoiceOverEnabled() {
        Context context = ViaInfra.getApplicationContext();
        if (context == null) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
