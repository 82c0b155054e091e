package via.rider.model;

import android.app.Activity;

import via.rider.infra.logging.ViaLogger;
import via.rider.util.InboxBadgeManager;
import via.rider.util.MParticleUtils;

/**
 * After a login (possibly as another rider) the state kept outside the map screen follows the new
 * account: the analytics user attributes and the inbox badge.
 */
public class LoginRefreshHelper {

    private static final ViaLogger logger = ViaLogger.getLogger(LoginRefreshHelper.class);

    public static void refresh(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        logger.debug("refresh after login");
        MParticleUtils.updateUserAttributes();
        InboxBadgeManager.setBadgeCount(InboxBadgeManager.getUnreadCount());
    }
}
