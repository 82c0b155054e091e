/*
 * A TException subtype with no state of its own; both constructors delegate their arguments
 * unchanged to the superclass.
 */
package via.rider.frontend.error;

public class CannotPerformActionWithVirtualPM extends TException {

    public CannotPerformActionWithVirtualPM(String message) {
        super(message);
    }

    public CannotPerformActionWithVirtualPM(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
