package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import hannover.rider.R;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.util.DateUtils2;

/**
 * Picks a ride time among the timeslots the caller hands in: a wheel of days and, beside it, a
 * wheel of the slots of the chosen day. A slot starts at its opening time and lasts the slot
 * duration; with the MEDIAN format the wheel shows the middle of each slot (start + offset). A
 * date one millisecond past the epoch in the list is the "Now" option; while the now option is
 * on it comes first, and picking it means no scheduled time (getRideSchedule gives null).
 * <p>
 * The wheels are built when the timeslots are set; the initialization-finished listener is called
 * once they are laid out. Each turn of a wheel reports the picked schedule to the schedule listener.
 */
public class RideSchedulePicker extends LinearLayout {

    public interface OnPickerInitializationFinishedListener {
        void onPickerInitializationFinished();
    }

    private final WheelDayPicker dayPicker;
    private final NumberPicker timePicker;

    /** The timeslots as handed in, the "Now" placeholder included. */
    private final List<Date> timeslots = new ArrayList<>();
    /** The real slots (no placeholder), in time order. */
    private final List<Date> slots = new ArrayList<>();
    /** The items of the day wheel: the "Now" placeholder first when offered, then each day's start. */
    private final List<Date> dayItems = new ArrayList<>();
    /** The slots of the day shown on the time wheel. */
    private final List<Date> daySlots = new ArrayList<>();

    private boolean showNow = true;
    private boolean hasNow;
    private long slotDurationMs;
    @Nullable
    private TimeslotFormatType timeslotFormatType;
    private long timeslotsOffsetMs;
    private RecurringType recurringType = RecurringType.OT;
    @Nullable
    private Long initialTimestamp;

    @Nullable
    private OnScheduleChangedListener scheduleListener;
    @Nullable
    private OnPickerInitializationFinishedListener initializationFinishedListener;
    @Nullable
    private Runnable pendingInitializationFinished;

    public RideSchedulePicker(Context context) {
        this(context, null);
    }

    public RideSchedulePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        dayPicker = new WheelDayPicker(context);
        timePicker = new NumberPicker(context);
        timePicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        timePicker.setWrapSelectorWheel(false);
        addView(dayPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(timePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        dayPicker.setOnDaySelectedListener((picker, index, text, date) -> {
            fillTimeWheel(index);
            notifyScheduleChanged();
        });
        timePicker.setOnValueChangedListener((picker, oldVal, newVal) -> notifyScheduleChanged());
    }

    public void setShowNow(boolean showNow) {
        this.showNow = showNow;
    }

    public void setScheduleListener(@Nullable OnScheduleChangedListener scheduleListener) {
        this.scheduleListener = scheduleListener;
    }

    public void setPickerInitializationFinishedListener(@Nullable OnPickerInitializationFinishedListener listener) {
        this.initializationFinishedListener = listener;
    }

    public void setRecurringType(@Nullable RecurringType recurringType) {
        this.recurringType = recurringType == null ? RecurringType.OT : recurringType;
    }

    /**
     * Sets the timeslots and builds the wheels; the first item is selected.
     *
     * @param timeslotDurationSec the length of each slot, in seconds (none: the slots are exact times)
     * @param offsetMs            what is added to a slot start to give the time shown (MEDIAN format)
     */
    public void setTimeslots(@Nullable List<Date> newTimeslots, @Nullable Long timeslotDurationSec,
                             @Nullable TimeslotFormatType formatType, long offsetMs) {
        cancelPendingInitialization();
        timeslots.clear();
        if (newTimeslots != null) {
            timeslots.addAll(newTimeslots);
        }
        slotDurationMs = timeslotDurationSec == null ? 0 : timeslotDurationSec * 1000L;
        timeslotFormatType = formatType;
        timeslotsOffsetMs = offsetMs;

        buildWheels(timeslots);

        pendingInitializationFinished = () -> {
            pendingInitializationFinished = null;
            if (initializationFinishedListener != null) {
                initializationFinishedListener.onPickerInitializationFinished();
            }
        };
        post(pendingInitializationFinished);
    }

    /**
     * The time to come back to when the slots are rebuilt and the picked one is gone.
     */
    public void setInitialTimestamp(long timestamp) {
        this.initialTimestamp = timestamp;
    }

    public void setSelectedTimestamp(long timestamp) {
        selectTime(timestamp);
    }

    /**
     * Turns the wheels to the slot of the time: the slot it falls in, else the next slot after it,
     * else the last slot. A time of one millisecond or less picks "Now" when it is offered.
     */
    public void selectTime(long timestamp) {
        if (timestamp <= WheelDayPicker.NOW_TIMESTAMP) {
            if (hasNow) {
                dayPicker.setSelectedItemPosition(0);
                fillTimeWheel(0);
            }
            return;
        }
        Date slot = findSlot(timestamp);
        if (slot == null) {
            return;
        }
        int dayIndex = dayPicker.getItemPosition(slot);
        if (dayIndex < 0) {
            return;
        }
        dayPicker.setSelectedItemPosition(dayIndex);
        fillTimeWheel(dayIndex);
        int slotIndex = daySlots.indexOf(slot);
        if (slotIndex >= 0) {
            timePicker.setValue(slotIndex);
        }
    }

    /**
     * The picked ride time, or null for "Now" or when there is nothing to pick.
     */
    @Nullable
    public RideSchedule getRideSchedule() {
        Date start = getSelectedSlot();
        if (start == null) {
            return null;
        }
        Date end = new Date(start.getTime() + slotDurationMs);
        RideSchedule rideSchedule = new RideSchedule();
        rideSchedule.setStartTime(start);
        rideSchedule.setEndTime(end);
        rideSchedule.setFormattedTime(slotDurationMs > 0 ? DateUtils2.formatTimeWindow(start, end) : DateUtils2.formatTime(start));
        rideSchedule.setRecurringSeriesType(recurringType);
        rideSchedule.setTimeSlotFormatType(timeslotFormatType);
        rideSchedule.setTimeSlotsOffset(timeslotsOffsetMs);
        return rideSchedule;
    }

    /**
     * The start of the picked slot, or null for "Now".
     */
    @Nullable
    public Date getDate() {
        return getSelectedSlot();
    }

    /**
     * The end date of a one-time ride: the last slot of its own day, or null for "Now".
     */
    @Nullable
    public Date getSelectedDay() {
        Date slot = getSelectedSlot();
        return slot == null ? null : toTimeslotDate(slot);
    }

    /**
     * The days that have slots, each as the start of the day.
     */
    public List<Date> getDays() {
        List<Date> days = new ArrayList<>();
        for (Date item : dayItems) {
            if (item.getTime() != WheelDayPicker.NOW_TIMESTAMP) {
                days.add(item);
            }
        }
        return days;
    }

    @Nullable
    public Date getFirstAvailableDate() {
        return slots.isEmpty() ? null : slots.get(0);
    }

    /**
     * The last day that has slots, given by its last slot.
     */
    @Nullable
    public Date getLastAvailableDay() {
        return getLastAvailableTimeSlot();
    }

    @Nullable
    public Date getLastAvailableTimeSlot() {
        return slots.isEmpty() ? null : slots.get(slots.size() - 1);
    }

    /**
     * A chosen day as a series end: the last slot of that day, so the day's rides are in the series;
     * a day without slots is kept as it is.
     */
    @Nullable
    public Date toTimeslotDate(@Nullable Date day) {
        if (day == null) {
            return null;
        }
        Date last = null;
        for (Date slot : slots) {
            if (DateUtils2.isSameDay(slot, day)) {
                last = slot;
            }
        }
        return last != null ? last : day;
    }

    public Date toEndDate(@Nullable Date day) {
        return toTimeslotDate(day);
    }

    /**
     * Drops the slots that have already started and rebuilds the wheels, keeping the picked slot
     * (or the initial time when it is gone). The schedule listener hears of a changed pick.
     */
    public void refresh() {
        Date before = getSelectedSlot();
        boolean nowPicked = hasNow && before == null && dayPicker.getCurrentItemPosition() == 0;
        long now = System.currentTimeMillis();
        List<Date> current = new ArrayList<>();
        for (Date timeslot : timeslots) {
            if (timeslot.getTime() == WheelDayPicker.NOW_TIMESTAMP || timeslot.getTime() >= now) {
                current.add(timeslot);
            }
        }
        timeslots.clear();
        timeslots.addAll(current);
        buildWheels(timeslots);

        if (nowPicked) {
            selectTime(WheelDayPicker.NOW_TIMESTAMP);
        } else if (before != null && slots.contains(before)) {
            selectTime(before.getTime());
        } else if (initialTimestamp != null) {
            selectTime(initialTimestamp);
        }
        Date after = getSelectedSlot();
        if (after == null ? before != null : !after.equals(before)) {
            notifyScheduleChanged();
        }
    }

    /**
     * Stops a pending initialization: its listener is not called.
     */
    public void release() {
        cancelPendingInitialization();
    }

    /**
     * The text size of both wheels, in pixels.
     */
    public void setTextSize(int textSizePx) {
        dayPicker.applyTextSize(textSizePx);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            timePicker.setTextSize(textSizePx);
        }
    }

    private void buildWheels(@NonNull List<Date> source) {
        slots.clear();
        hasNow = false;
        for (Date timeslot : source) {
            if (timeslot == null) {
                continue;
            }
            if (timeslot.getTime() == WheelDayPicker.NOW_TIMESTAMP) {
                hasNow = showNow;
            } else {
                slots.add(timeslot);
            }
        }
        Collections.sort(slots);

        dayItems.clear();
        if (hasNow) {
            dayItems.add(new Date(WheelDayPicker.NOW_TIMESTAMP));
        }
        for (Date slot : slots) {
            Date dayStart = startOfDay(slot);
            if (dayItems.isEmpty() || !dayItems.get(dayItems.size() - 1).equals(dayStart)) {
                dayItems.add(dayStart);
            }
        }
        dayPicker.setShowNow(hasNow);
        dayPicker.setDays(dayItems);
        fillTimeWheel(dayPicker.getCurrentItemPosition());
    }

    /**
     * Puts the slots of the day item on the time wheel; "Now" has the single "Now" item.
     */
    private void fillTimeWheel(int dayIndex) {
        daySlots.clear();
        List<String> labels = new ArrayList<>();
        if (dayIndex >= 0 && dayIndex < dayItems.size()) {
            Date dayItem = dayItems.get(dayIndex);
            if (dayItem.getTime() == WheelDayPicker.NOW_TIMESTAMP) {
                labels.add(getContext().getString(R.string.scheduler_now));
            } else {
                for (Date slot : slots) {
                    if (DateUtils2.isSameDay(slot, dayItem)) {
                        daySlots.add(slot);
                        labels.add(getSlotLabel(slot));
                    }
                }
            }
        }
        WheelDayPicker.applyItems(labels, timePicker);
    }

    private String getSlotLabel(@NonNull Date slot) {
        if (TimeslotFormatType.MEDIAN.equals(timeslotFormatType)) {
            return DateUtils2.formatTime(new Date(slot.getTime() + timeslotsOffsetMs));
        }
        return DateUtils2.formatTime(slot);
    }

    @Nullable
    private Date getSelectedSlot() {
        if (daySlots.isEmpty()) {
            return null;
        }
        int index = timePicker.getValue();
        return index >= 0 && index < daySlots.size() ? daySlots.get(index) : null;
    }

    @Nullable
    private Date findSlot(long timestamp) {
        Date next = null;
        for (Date slot : slots) {
            long start = slot.getTime();
            if (start == timestamp || (start < timestamp && timestamp < start + slotDurationMs)) {
                return slot;
            }
            if (start > timestamp && next == null) {
                next = slot;
            }
        }
        if (next != null) {
            return next;
        }
        return getLastAvailableTimeSlot();
    }

    private void notifyScheduleChanged() {
        if (scheduleListener != null) {
            scheduleListener.onScheduleChanged(getRideSchedule());
        }
    }

    private void cancelPendingInitialization() {
        if (pendingInitializationFinished != null) {
            removeCallbacks(pendingInitializationFinished);
            pendingInitializationFinished = null;
        }
    }

    private static Date startOfDay(@NonNull Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
