/*
 * Asks Play's AppUpdateManager whether an immediate update can run, reports the answer to an
 * AppUpdateListener, and logs the update dialog's impressions and clicks as analytics events. Each
 * check is asynchronous and ends in one callback: onUpdateAvailable when the update qualifies,
 * otherwise onUpdateDismissed, including when the check itself fails. handleUnsupportedVersion
 * stores the screen the check came from, and every dialog log sent afterwards carries that screen
 * as "access_from", so it should run before the tracking calls.
 */
package via.rider.model.viewModel;

import android.content.DialogInterface;

import androidx.lifecycle.ViewModel;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.mparticle.MParticle;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.callbacks.AppUpdateListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.tracking.AnalyticsEvent;
import via.rider.tracking.AnalyticsTracker;

/**
 * Decides whether an in-app (immediate) update can be offered for an unsupported app version,
 * and tracks what the rider does with the update dialog.
 */
public class AppUpdateViewModel extends ViewModel {

    private static final ViaLogger logger = ViaLogger.getLogger(AppUpdateViewModel.class);

    /**
     * The screen of the latest check; while it is null, the logs leave out "access_from".
     */
    private AccessFromScreenEnum accessFrom;

    public void setAccessFrom(AccessFromScreenEnum accessFrom) {
        this.accessFrom = accessFrom;
    }

    /**
     * Offers the immediate update flow when Play has one; otherwise, or when the check fails,
     * reports a dismissal so the caller can fall back to its own dialog.
     */
    public void handleUnsupportedVersion(AppUpdateManager appUpdateManager,
                                         AccessFromScreenEnum accessFrom,
                                         DialogInterface.OnClickListener cancelUpdateListener,
                                         AppUpdateListener listener) {
        // Stored before the asynchronous check starts, so a dialog shown from its callback is
        // logged with this screen.
        setAccessFrom(accessFrom);
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(info -> {
                    // Both conditions must hold; for example, an update that Play allows only as a
                    // flexible update goes to onUpdateDismissed.
                    if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        listener.onUpdateAvailable(info, AppUpdateType.IMMEDIATE);
                    } else {
                        listener.onUpdateDismissed();
                    }
                })
                .addOnFailureListener(e -> {
                    // A failed check is logged and treated as a dismissal, so the caller still
                    // gets its callback and can show its own dialog.
                    logger.warning("in app update check failed: " + e);
                    listener.onUpdateDismissed();
                });
    }

    /**
     * An immediate update that was started and left unfinished is resumed.
     */
    public void checkUpdateOnResume(AppUpdateManager appUpdateManager, AppUpdateListener listener) {
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(info -> {
                    // Only an immediate update that the app already started and did not finish
                    // counts here; a newly available update is reported as dismissed on resume.
                    if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        listener.onUpdateAvailable(info, AppUpdateType.IMMEDIATE);
                    } else {
                        listener.onUpdateDismissed();
                    }
                })
                .addOnFailureListener(e -> listener.onUpdateDismissed());
    }

    public void trackUpdateDialogShown() {
        // The impression log carries no action; the click logs add "update" or "cancel".
        AnalyticsTracker.getInstance().trackAnalyticsLog(new AppUpdateLog("unsupported_app_version_dialog_impression", accessFrom, null));
    }

    /**
     * The result becomes the "action" parameter of the click log; a null result leaves it out.
     */
    public void trackUpdateResult(String result) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new AppUpdateLog("unsupported_app_version_dialog_click", accessFrom, result));
    }

    public void onUpdateConfirmed(DialogInterface.OnClickListener cancelUpdateListener) {
        trackUpdateResult("update");
    }

    /**
     * The rider declined: tracked, then handed to the caller's cancel listener, if any.
     */
    public void onUpdateCancelled(DialogInterface.OnClickListener cancelUpdateListener) {
        // The click is tracked before the listener runs; the listener gets a null dialog and
        // BUTTON_NEGATIVE, so it cannot rely on the dialog argument.
        trackUpdateResult("cancel");
        if (cancelUpdateListener != null) {
            cancelUpdateListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    /**
     * An analytics event whose name is fixed per instance and whose parameters are filled once, in
     * the constructor.
     */
    private static class AppUpdateLog extends AnalyticsEvent {
        private final String name;

        AppUpdateLog(String name, AccessFromScreenEnum accessFrom, String action) {
            this.name = name;
            // Null values are skipped rather than stored, so the event holds only the parameters
            // that are known.
            if (accessFrom != null) {
                parameters.put("access_from", accessFrom.getValue());
            }
            if (action != null) {
                parameters.put("action", action);
            }
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getType() {
            // Every log of this class is sent with the Navigation event type.
            return MParticle.EventType.Navigation.toString();
        }
    }
}
