/*
 * A TException subtype adding no state; its constructors pass a message, or message, error and
 * request id, upward.
 */
package via.rider.frontend.error;

public class CouldNotUpdateToCommuterBenefitsCard extends TException {

    public CouldNotUpdateToCommuterBenefitsCard(String message) {
        super(message);
    }

    public CouldNotUpdateToCommuterBenefitsCard(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
