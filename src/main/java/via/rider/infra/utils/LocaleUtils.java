package via.rider.infra.utils;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * The app's current locale as sent to the server.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * The locale of the context's configuration as a language tag, e.g. "en-US".
     */
    public static String getLocale(Context context) {
        Locale locale;
        if (context == null) {
            locale = Locale.getDefault();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return (locale != null ? locale : Locale.getDefault()).toLanguageTag();
    }
}
