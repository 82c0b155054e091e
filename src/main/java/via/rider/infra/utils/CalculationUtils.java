package via.rider.infra.utils;

import android.content.Context;

/**
 * Unit conversions.
 */
public final class CalculationUtils {

    private CalculationUtils() {
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Whole minutes, rounded up, so a wait of a few seconds still reads as 1 minute.
     */
    public static long secondsToMinutes(double seconds) {
        return (long) Math.ceil(seconds / 60d);
    }
}
