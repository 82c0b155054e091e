package via.rider.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import via.rider.infra.ViaInfra;

/**
 * Dates and times as the screens show them (in the device's locale and 12/24-hour setting), and
 * the calendar arithmetic of the schedule picker and the rides calendar. Server timestamps are in
 * seconds; the callers turn them into dates.
 */
public class DateUtils2 {

    private static final String DAY_PATTERN = "EEE, MMM d";
    private static final String DATE_PATTERN = "MMM d, yyyy";
    private static final String WEEKDAY_PATTERN = "EEEE";
    private static final String ENDING_DATE_PATTERN = "MMMM d";
    private static final String WEEKDAY_DATE_PATTERN = "EEEE, MMMM d";
    private static final String PRESCHEDULED_DATE_PATTERN = "EEE, MMM d";
    private static final String ACCESSIBILITY_DATE_PATTERN = "EEEE, MMMM d, yyyy";

    /**
     * The time of day ("14:05" or "2:05 PM" by the device setting).
     */
    public static String formatTime(Date date) {
        return formatTime(date, null);
    }

    /**
     * The time of day in the given timezone (the device's when there is none).
     */
    public static String formatTime(Date date, String timeZoneId) {
        if (date == null) {
            return "";
        }
        DateFormat format = android.text.format.DateFormat.getTimeFormat(ViaInfra.getApplicationContext());
        if (!TextUtils.isEmpty(timeZoneId)) {
            format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }
        return format.format(date);
    }

    /**
     * A time window, "start - end".
     */
    public static String formatTimeWindow(Date start, Date end) {
        return formatTime(start) + " - " + formatTime(end);
    }

    /**
     * The date with its year ("Dec 16, 2026").
     */
    public static String formatDate(Date date) {
        return format(date, DATE_PATTERN);
    }

    /**
     * The day, with its weekday ("Wed, Dec 16").
     */
    public static String formatDay(Date date) {
        return format(date, DAY_PATTERN);
    }

    /**
     * The weekday ("Wednesday").
     */
    public static String formatWeekday(Date date) {
        return format(date, WEEKDAY_PATTERN);
    }

    /**
     * The weekday and the day with the month written out ("Wednesday, December 16").
     */
    public static String formatWeekdayDate(Date date) {
        return format(date, WEEKDAY_DATE_PATTERN);
    }

    /**
     * The last day of a repeating ride ("December 16").
     */
    public static String formatEndingDate(Date date) {
        return format(date, ENDING_DATE_PATTERN);
    }

    /**
     * The day of a ride booked for another day (its time is added by the caller's pattern).
     */
    public static DateFormat getPrescheduledDateTimeFormatter() {
        String pattern = PRESCHEDULED_DATE_PATTERN + (android.text.format.DateFormat.is24HourFormat(ViaInfra.getApplicationContext()) ? ", HH:mm" : ", h:mm a");
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /**
     * The date written out in full, for screen readers.
     */
    public static DateFormat getAccessibilityDateFormat() {
        return new SimpleDateFormat(ACCESSIBILITY_DATE_PATTERN, Locale.getDefault());
    }

    /**
     * The middle of two timestamps (same unit as given); null when one is missing.
     */
    public static Long getMedianTimestamp(Long start, Long end) {
        if (start == null || end == null) {
            return null;
        }
        return start + (end - start) / 2;
    }

    /**
     * The seconds from one moment to a later one (both in milliseconds).
     */
    public static long getTimeDifference(long fromMillis, long toMillis) {
        return TimeUnit.MILLISECONDS.toSeconds(toMillis - fromMillis);
    }

    /**
     * Whether the first date is after the second; false when either is missing.
     */
    public static boolean isAfter(Date date, Date other) {
        return date != null && other != null && date.after(other);
    }

    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = calendar(first);
        Calendar b = calendar(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameMonth(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = calendar(first);
        Calendar b = calendar(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    public static Date minusMonths(Date date, int months) {
        Calendar calendar = calendar(date);
        calendar.add(Calendar.MONTH, -months);
        return calendar.getTime();
    }

    /**
     * The number of days of the date's month.
     */
    public static int getDaysInMonth(Date date) {
        return calendar(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The weekday of the first of the date's month (Calendar.SUNDAY = 1 … SATURDAY = 7).
     */
    public static int getMonthStartDayOfWeek(Date date) {
        Calendar calendar = calendar(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
