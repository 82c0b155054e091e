package via.rider.exception;

/**
 * Sent on purpose from the hidden tester gesture on the splash screen, to check that non-fatal
 * exceptions reach the crash reports.
 */
public class TestCrashlyticsNonFatalException extends RuntimeException {

    public TestCrashlyticsNonFatalException() {
        super("Test non-fatal exception");
    }
}
