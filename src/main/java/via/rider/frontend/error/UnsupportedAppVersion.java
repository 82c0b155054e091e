/*
 * UnsupportedAppVersion holds a message, or a message plus the server's error code and request id.
 */
package via.rider.frontend.error;

public class UnsupportedAppVersion extends TException {

    public UnsupportedAppVersion(String message) {
        super(message);
    }

    public UnsupportedAppVersion(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
