package via.statemachine.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting for the state machine's log.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * The current local time, e.g. "2020-05-04 13:07:21.042".
     */
    public static String getReadableCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
