package via.rider.eventbus.event;

/**
 * Reading the install attribution failed. Posted as an error (sticky), so the next screen logs it.
 */
public class AttributionErrorEvent {

    private final String source;
    private final String errorCode;
    private final String errorMessage;

    public AttributionErrorEvent(String source, String errorCode, String errorMessage) {
        this.source = source;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getSource() {
        return source;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
