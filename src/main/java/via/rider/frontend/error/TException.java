package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * Base of the errors the server names in its "error" field; NetworkErrorParser picks the subclass
 * by that name, and a bare "TException" code gives this type itself.
 */
public class TException extends APIError {

    public TException(String message) {
        super(message);
    }

    public TException(String message, String error) {
        super(message, error);
    }

    public TException(String message, String error, String requestId) {
        super(message, error, requestId);
    }

    public TException(String message, Announcement announcement, String error, String requestId) {
        super(message, announcement, error, requestId);
    }
}
