package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;

public class RiderMissingCPFError extends TException {

    public RiderMissingCPFError(String message) {
        super(message);
    }

    /**
     * The announcement the server sent with the error is kept for the screen that shows it.
     */
    public RiderMissingCPFError(String message, Announcement announcement, String error, String requestId) {
        super(message, announcement, error, requestId);
    }
}
