package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;

public class CreditCardInvalid extends TException {

    public CreditCardInvalid(String message) {
        super(message);
    }

    /**
     * The announcement the server sent with the error is kept for the screen that shows it.
     */
    public CreditCardInvalid(String message, Announcement announcement, String error, String requestId) {
        super(message, announcement, error, requestId);
    }
}
