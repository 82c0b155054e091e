package via.rider.util;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumInbox;

import me.leolin.shortcutbadger.ShortcutBadger;
import via.rider.ViaRiderApplication;
import via.rider.managers.ConfigManager;

/**
 * Unread inbox messages and the badge that shows them, in the side menu and on the launcher icon.
 */
public final class InboxBadgeManager {

    private static int unreadCount = 0;
    private static int badgeCount = 0;

    private InboxBadgeManager() {
    }

    /**
     * Reads the unread count from the inbox when there is one, and remembers it.
     */
    public static synchronized int getUnreadCount() {
        if (ConfigManager.FrameworksConfig.hasLeanplum()) {
            LeanplumInbox inbox = Leanplum.getInbox();
            if (inbox != null) {
                unreadCount = inbox.unreadCount();
            }
        }
        return unreadCount;
    }

    public static synchronized void setUnreadCount(int count) {
        unreadCount = Math.max(0, count);
    }

    public static synchronized int getInboxBadgeCount() {
        return badgeCount;
    }

    /**
     * Shows the count on the side menu badge and on the launcher icon; 0 removes both.
     */
    public static synchronized void setBadgeCount(int count) {
        badgeCount = Math.max(0, count);
        ShortcutBadger.applyCount(ViaRiderApplication.getInstance(), badgeCount);
    }

    /**
     * Hides the side menu badge, for example once the inbox is open.
     */
    public static synchronized void clearBadge() {
        badgeCount = 0;
    }
}
