package via.rider.util;

import via.rider.infra.logging.ViaLogger;

/**
 * Logs how one step of a reactive chain ended: its value, or the error it failed with.
 */
public class ResultLogger {

    /**
     * @param method the operation the step belongs to
     * @param step   what the step produces
     */
    public static void logResult(ViaLogger logger, String method, String step, Object result, Throwable error) {
        if (error != null) {
            logger.error(method + ": " + step + " failed", error);
        } else {
            logger.debug(method + ": " + step + " = " + result);
        }
    }
}
