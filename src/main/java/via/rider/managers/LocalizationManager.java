package via.rider.managers;

import android.content.res.Resources;

import androidx.annotation.Nullable;

import via.rider.ViaRiderApplication;

/**
 * Texts looked up by resource name, in the app's current (possibly server-localised) resources.
 */
public class LocalizationManager {

    private static LocalizationManager instance;

    private LocalizationManager() {
    }

    public static synchronized LocalizationManager getInstance() {
        if (instance == null) {
            instance = new LocalizationManager();
        }
        return instance;
    }

    /**
     * The string resource with this name, or null when the app has none.
     */
    @Nullable
    public String getLocalizedString(@Nullable String name) {
        ViaRiderApplication application = ViaRiderApplication.getInstance();
        if (application == null || name == null) {
            return null;
        }
        Resources resources = application.getLocalizedResources();
        int resId = application.getResources().getIdentifier(name, "string", application.getPackageName());
        return resId == 0 ? null : resources.getString(resId);
    }
}
