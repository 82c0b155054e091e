/*
 * Connects the app's exception handler to mParticle. Each callback fetches the MParticle instance
 * and does nothing if it is null or its input is null. Throwables that are not Exceptions are
 * wrapped first, and uncaught ones carry thread and fatal attributes.
 */
package via.rider.exception;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.infra.exception.ExceptionHandlerListener;

/**
 * Reports the app's non-fatal exceptions, messages and crashes to mParticle, once it is started.
 */
public class ExceptionListener implements ExceptionHandlerListener {

    @Override
    public void onException(Throwable throwable) {
        MParticle mParticle = MParticle.getInstance();
        // Fetching the instance on each call lets these callbacks run before mParticle is started
        // without throwing; reports from that time are dropped.
        if (mParticle != null && throwable != null) {
            mParticle.logException(asException(throwable));
        }
    }

    @Override
    public void onMessage(String message) {
        MParticle mParticle = MParticle.getInstance();
        if (mParticle != null && message != null) {
            mParticle.logError(message);
        }
    }

    @Override
    public void onUncaughtException(Thread thread, Throwable throwable) {
        MParticle mParticle = MParticle.getInstance();
        if (mParticle != null && throwable != null) {
            Map<String, String> attributes = new HashMap<>();
            // A null thread is reported as "unknown" rather than throwing.
            attributes.put("thread", thread != null ? thread.getName() : "unknown");
            attributes.put("fatal", "true");
            mParticle.logException(asException(throwable), attributes);
        }
    }

    private static Exception asException(Throwable throwable) {
        // An Error such as OutOfMemoryError is wrapped in a new Exception with it as the cause,
        // since logException takes an Exception.
        return throwable instanceof Exception ? (Exception) throwable : new Exception(throwable);
    }
}
