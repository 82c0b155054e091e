package via.rider.util;

import android.app.Activity;
import android.view.View;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.events.billing.CpfBlockerEvent;

/**
 * Server announcements: shown instead of a plain error or before a step (e.g. accepting a
 * proposal) when the server sends one. Callers learn whether one was shown, and fall back to their
 * own flow when not.
 */
public class AnnouncementHelper {

    /**
     * Shows the announcement when it is valid and the activity can show it; the progress view (if
     * any) is hidden, and the screen it was shown from (if given) is logged.
     *
     * @return whether it was shown
     */
    public static boolean showAnnouncement(Activity activity, Announcement announcement,
                                           DefaultAnnouncementDialog.AnnouncementListener listener,
                                           View progressView, AccessFromScreenEnum accessFrom) {
        if (announcement == null || !announcement.isValid() || !EmailUtils.isActivityAvailable(activity)) {
            return false;
        }
        boolean shown = DialogUtils.showAnnouncementDialog(activity, announcement,
                DefaultAnnouncementDialog.AnnouncementType.DEFAULT, listener, progressView) != null;
        if (shown && accessFrom != null) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("announcement_id", String.valueOf(announcement.getId()));
            attributes.put("access_from_screen", accessFrom.getValue());
            AnalyticsLogger.logCustomEvent("announcement_shown", MParticle.EventType.Other, attributes);
        }
        return shown;
    }

    /**
     * A tourist without a CPF (tax number) can't add the payment method: logs the blocker and
     * shows the error's announcement, or its message when it has none.
     */
    public static void showMissingCpfError(Activity activity, APIError error, String accessFromScreen, String paymentMethodType) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new CpfBlockerEvent("add_pm_blocker", "tourist_cpf_needed",
                accessFromScreen, paymentMethodType));
        if (!showAnnouncement(activity, error.getAnnouncement(), null, null, null)) {
            DialogUtils.showMessageDialog(activity, error.getMessage(), null);
        }
    }

    /**
     * Whether the announcement asks the rider to accept terms and conditions (one of its buttons
     * does that).
     */
    public static boolean shouldShowTermsAndConditions(Announcement announcement) {
        if (announcement == null || announcement.getButtons() == null) {
            return false;
        }
        for (AnnouncementButton button : announcement.getButtons()) {
            if (button != null && AnnouncementButtonAction.ACCEPT_TERMS_AND_CONDITIONS.equals(button.getAction())) {
                return true;
            }
        }
        return false;
    }
}
