package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Counts shown as badges on the side menu button: scheduled rides and unread inbox messages.
 * They are refreshed by the map on each heartbeat, so they live in memory only.
 */
public class MenuBadgeRepository {

    private static MenuBadgeRepository instance;

    private int prescheduledRidesCount = 0;
    private int inboxMessagesCount = 0;

    private MenuBadgeRepository() {
    }

    public static synchronized MenuBadgeRepository getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new MenuBadgeRepository();
        }
        return instance;
    }

    public synchronized int getPrescheduledRidesCount() {
        return prescheduledRidesCount;
    }

    public synchronized void setPrescheduledRidesCount(int prescheduledRidesCount) {
        this.prescheduledRidesCount = Math.max(0, prescheduledRidesCount);
    }

    public synchronized int getInboxMessagesCount() {
        return inboxMessagesCount;
    }

    public synchronized void setInboxMessagesCount(int inboxMessagesCount) {
        this.inboxMessagesCount = Math.max(0, inboxMessagesCount);
    }
}
