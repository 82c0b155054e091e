package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;

public class PrescheduledRideBadTimeConfigurationError extends TException {

    public PrescheduledRideBadTimeConfigurationError(String message) {
        super(message);
    }

    /**
     * The announcement the server sent with the error is kept for the screen that shows it.
     */
    public PrescheduledRideBadTimeConfigurationError(String message, Announcement announcement, String error, String requestId) {
        super(message, announcement, error, requestId);
    }
}
