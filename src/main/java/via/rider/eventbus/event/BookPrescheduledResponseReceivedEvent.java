package via.rider.eventbus.event;

import via.rider.infra.frontend.error.APIError;

/**
 * The response of booking a prescheduled ride arrived: successful, or failed with the error.
 */
public class BookPrescheduledResponseReceivedEvent {

    private final boolean successful;
    private final APIError error;

    public BookPrescheduledResponseReceivedEvent(boolean successful, APIError error) {
        this.successful = successful;
        this.error = error;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public APIError getError() {
        return error;
    }
}
