package via.rider.components;

import via.rider.infra.logging.ViaLogger;

/**
 * The app's default handler for uncaught exceptions: the crash is written to the app's log (whose
 * file goes with support mails), then handed on to the handler that was the default when this
 * one was created, which reports it and ends the process.
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    private static final ViaLogger logger = ViaLogger.getLogger(CrashReportHandler.class);

    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashReportHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        logger.error("CRASH in thread " + (thread != null ? thread.getName() : "unknown"), throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
