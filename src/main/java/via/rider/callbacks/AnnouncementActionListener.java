/*
 * Callback that hands an AnnouncementButtonAction to its implementer when an announcement's button
 * action fires.
 */
package via.rider.callbacks;

import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/**
 * Interface for Announcement Action.
 */
public interface AnnouncementActionListener {
    void onAnnouncementAction(AnnouncementButtonAction action);
}
