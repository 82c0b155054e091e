/*
 * Adapts the state-machine library's ILogger onto the app's ViaLogger, so every call is logged
 * under LoggerAdapter's own logger and the tag argument is dropped.
 */
package via.rider.util;

import via.rider.infra.logging.ViaLogger;
import via.statemachine.logging.ILogger;

public class LoggerAdapter implements ILogger {
    private final ViaLogger logger = ViaLogger.getLogger(LoggerAdapter.class);
    @Override
    public void d(String tag, String message) {
        logger.debug(message);
    }

    @Override
    public void e(String tag, String message) {
        logger.error(message);
    }

    @Override
    public void i(String tag, String message) {
        logger.info(message);
    }

    @Override
    public void w(String tag, String message) {
        // w maps to ViaLogger's warning level; the throwable overloads pass the exception through
        // unchanged.
        logger.warning(message);
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        logger.error(message, throwable);
    }

    @Override
    public void w(String tag, String message, Throwable throwable) {
        logger.warning(message, throwable);
    }
}
