package via.rider.util;

import java.util.Locale;

import via.rider.ViaRiderApplication;
import via.rider.infra.exception.ExceptionHandlerWrapper;

/**
 * Sets up the app's crash reporting, and tells the language the app asks Google's web services
 * to answer in.
 */
public class CrashReporting {

    private static CrashReporting instance;

    public static synchronized CrashReporting getInstance() {
        if (instance == null) {
            instance = new CrashReporting();
        }
        return instance;
    }

    /**
     * Installs the handler that reports uncaught exceptions (once).
     */
    public void init() {
        ExceptionHandlerWrapper.getInstance().initHandler(ViaRiderApplication.getInstance());
    }

    /**
     * The device's language as a language code (e.g. "de"), for Google's "language" parameter.
     */
    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
}
