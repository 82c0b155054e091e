package via.rider.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import hannover.rider.R;

/**
 * The app's version as shown to the rider.
 */
public class AppVersionUtils {

    /**
     * "Version 1.2.3 (456)": the installed version name and build number.
     */
    public static String getVersionText(Context context) {
        long versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = PackageInfoCompat.getLongVersionCode(info);
        } catch (PackageManager.NameNotFoundException e) {
            // The running app is always installed; the build number stays 0 if it can't be read.
        }
        return context.getString(R.string.app_version_text, ContextHelper.getAppVersion(context), versionCode);
    }
}
