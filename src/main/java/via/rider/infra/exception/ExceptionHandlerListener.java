package via.rider.infra.exception;

/**
 * Told about the errors reported to {@link ExceptionHandlerWrapper} (e.g. to forward them to a
 * crash reporting service).
 */
public interface ExceptionHandlerListener {

    void onException(Throwable throwable);

    void onMessage(String message);

    void onUncaughtException(Thread thread, Throwable throwable);
}
