package via.rider.infra.exception;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import via.rider.infra.logging.ViaLogger;

/**
 * The app's error reporting: non-fatal exceptions and messages are logged and passed to the
 * listeners; once {@link #initHandler(Context)} ran, uncaught exceptions are too, before the
 * handler that was the default goes on with them.
 */
public final class ExceptionHandlerWrapper {

    private static final ViaLogger logger = ViaLogger.getLogger(ExceptionHandlerWrapper.class);
    private static final ExceptionHandlerWrapper sInstance = new ExceptionHandlerWrapper();

    private final List<ExceptionHandlerListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mInitialized;

    private ExceptionHandlerWrapper() {
    }

    public static ExceptionHandlerWrapper getInstance() {
        return sInstance;
    }

    public void addListener(ExceptionHandlerListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Installs the uncaught-exception handling (once).
     */
    public synchronized void initHandler(Context context) {
        if (mInitialized) {
            return;
        }
        mInitialized = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            logger.error("uncaught exception in " + thread.getName(), throwable);
            for (ExceptionHandlerListener listener : mListeners) {
                try {
                    listener.onUncaughtException(thread, throwable);
                } catch (RuntimeException e) {
                    logger.error("exception listener failed", e);
                }
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    /**
     * Reports a handled (non-fatal) exception.
     */
    public void logException(Throwable throwable) {
        logger.error("non-fatal exception", throwable);
        for (ExceptionHandlerListener listener : mListeners) {
            listener.onException(throwable);
        }
    }

    /**
     * Reports a message for the crash reports' trail.
     */
    public void logMessage(String message) {
        logger.info(message);
        for (ExceptionHandlerListener listener : mListeners) {
            listener.onMessage(message);
        }
    }
}
