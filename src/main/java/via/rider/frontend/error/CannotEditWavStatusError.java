package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;

public class CannotEditWavStatusError extends TException {

    public CannotEditWavStatusError(String message) {
        super(message);
    }

    /**
     * The announcement the server sent with the error is kept for the screen that shows it.
     */
    public CannotEditWavStatusError(String message, Announcement announcement, String error, String requestId) {
        super(message, announcement, error, requestId);
    }
}
