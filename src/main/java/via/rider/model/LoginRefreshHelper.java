package via.rider.model;

import android.app.Activity;

import via.rider.infra.logging.ViaLogger;
import via.rider.repository.MainActionsRepository;
import via.rider.util.InboxBadgeManager;
import via.rider.util.MParticleUtils;
import via.rider.util.login.LoginNavigator;

/**
 * After a login (possibly as another rider) the state kept outside the map screen follows the new
 * account: the analytics user attributes and the inbox badge. After a logout (the log-out flow the
 * profile screen marks) the session ends on the device too: the welcome screen follows, without
 * the stored credentials.
 */
public class LoginRefreshHelper {

    private static final ViaLogger logger = ViaLogger.getLogger(LoginRefreshHelper.class);

    public static void refresh(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (MainActionsRepository.getInstance(activity).isInLogOutFlow()) {
            logger.debug("refresh after logout");
            LoginNavigator.navigateToLogin(activity, false);
            return;
        }
        logger.debug("refresh after login");
        MParticleUtils.updateUserAttributes();
        InboxBadgeManager.setBadgeCount(InboxBadgeManager.getUnreadCount());
    }
}
