package via.rider.model.payments;

/**
 * A payment failed for a technical reason on the provider's side rather than by the rider.
 */
public class TechnicalIssueException extends Exception {

    public TechnicalIssueException(String message) {
        super(message);
    }
}
