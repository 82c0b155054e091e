/*
 * TException subtype; constructors forward a message, optionally with error string and request id.
 */
package via.rider.frontend.error;

public class ContactDataInvalid extends TException {

    public ContactDataInvalid(String message) {
        super(message);
    }

    public ContactDataInvalid(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
