package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;

public class VoucherCodeError extends TException {

    public VoucherCodeError(String message) {
        super(message);
    }

    /**
     * The announcement the server sent with the error is kept for the screen that shows it.
     */
    public VoucherCodeError(String message, Announcement announcement, String error, String requestId) {
        super(message, announcement, error, requestId);
    }
}
