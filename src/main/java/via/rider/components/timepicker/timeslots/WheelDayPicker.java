package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import hannover.rider.R;
import via.rider.util.DateUtils2;

/**
 * A wheel of days. Each item is a date shown as its day ("Wed, Dec 16", or "Today"); the "Now"
 * placeholder (a date one millisecond past the epoch) is shown as "Now" while the now option is
 * on, and left out otherwise.
 */
public class WheelDayPicker extends NumberPicker {

    /** The date that stands for "Now" in the timeslot lists. */
    static final long NOW_TIMESTAMP = 1L;

    public interface OnDaySelectedListener {
        void onDaySelected(WheelDayPicker picker, int index, String text, Date date);
    }

    private final List<Date> days = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private boolean showNow = true;
    @Nullable
    private OnDaySelectedListener onDaySelectedListener;

    public WheelDayPicker(Context context) {
        this(context, null);
    }

    public WheelDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        setOnValueChangedListener((picker, oldVal, newVal) -> notifyDaySelected());
    }

    public void setShowNow(boolean showNow) {
        this.showNow = showNow;
    }

    /**
     * Replaces the days of the wheel; the first day is selected.
     */
    public void setDays(@Nullable List<Date> newDays) {
        days.clear();
        labels.clear();
        if (newDays != null) {
            for (Date day : newDays) {
                if (day == null) {
                    continue;
                }
                if (day.getTime() == NOW_TIMESTAMP) {
                    if (showNow) {
                        days.add(day);
                        labels.add(getContext().getString(R.string.scheduler_now));
                    }
                } else {
                    days.add(day);
                    labels.add(formatDay(day));
                }
            }
        }
        applyItems(labels, this);
    }

    /**
     * The index of the item on the same day as the date, or -1.
     */
    public int getItemPosition(@Nullable Date date) {
        if (date == null) {
            return -1;
        }
        for (int i = 0; i < days.size(); i++) {
            Date day = days.get(i);
            if (day.getTime() == NOW_TIMESTAMP ? date.getTime() == NOW_TIMESTAMP : DateUtils2.isSameDay(day, date)) {
                return i;
            }
        }
        return -1;
    }

    public void setSelectedItemPosition(int position) {
        if (position >= 0 && position < days.size()) {
            setValue(position);
        }
    }

    /**
     * Selects the day of the timestamp; a day that is not on the wheel leaves the selection.
     */
    public void setItemByTimestamp(long timestamp) {
        setSelectedItemPosition(getItemPosition(new Date(timestamp)));
    }

    public int getCurrentItemPosition() {
        return days.isEmpty() ? -1 : getValue();
    }

    @Nullable
    public Date getCurrentDate() {
        int position = getCurrentItemPosition();
        return position < 0 ? null : days.get(position);
    }

    @Nullable
    public String getCurrentTimeText() {
        int position = getCurrentItemPosition();
        return position < 0 ? null : labels.get(position);
    }

    public void setOnDaySelectedListener(@Nullable OnDaySelectedListener listener) {
        this.onDaySelectedListener = listener;
    }

    /**
     * Back to the first day.
     */
    public void reset() {
        if (!days.isEmpty()) {
            setValue(0);
        }
    }

    /**
     * Sets the text size of the wheel, in pixels (from Android 10; older wheels keep theirs).
     */
    void applyTextSize(float textSizePx) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            setTextSize(textSizePx);
        }
    }

    private void notifyDaySelected() {
        if (onDaySelectedListener != null) {
            int position = getCurrentItemPosition();
            onDaySelectedListener.onDaySelected(this, position, getCurrentTimeText(), getCurrentDate());
        }
    }

    private String formatDay(@NonNull Date day) {
        if (DateUtils2.isSameDay(day, new Date())) {
            return getContext().getString(R.string.scheduler_day_today);
        }
        return DateUtils2.formatDay(day);
    }

    /**
     * Puts the texts on a wheel. The displayed values are cleared before the range changes, since
     * the wheel checks the texts against the range; an empty list leaves one blank item.
     */
    static void applyItems(@NonNull List<String> texts, @NonNull NumberPicker picker) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        if (texts.isEmpty()) {
            picker.setMaxValue(0);
            picker.setDisplayedValues(new String[]{""});
        } else {
            picker.setMaxValue(texts.size() - 1);
            picker.setDisplayedValues(texts.toArray(new String[0]));
        }
        // A new range turns wrapping back on for long lists; the wheels run from first to last.
        picker.setWrapSelectorWheel(false);
        picker.setValue(0);
    }
}
