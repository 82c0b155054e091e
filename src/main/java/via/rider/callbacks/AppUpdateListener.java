/*
 * Reports an available Play Core update with its AppUpdateInfo and an int type, or its dismissal.
 */
package via.rider.callbacks;

import com.google.android.play.core.appupdate.AppUpdateInfo;

public interface AppUpdateListener {
    void onUpdateAvailable(AppUpdateInfo info, int type);
    void onUpdateDismissed();
}
