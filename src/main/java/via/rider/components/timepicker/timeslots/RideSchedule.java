package via.rider.components.timepicker.timeslots;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;

/**
 * The ride time the rider picked in the scheduler: the start and end of the chosen time slot (equal
 * for an exact time), its text as shown, how the ride repeats (once, daily, weekly; unset until
 * chosen), the days it repeats on and the last day of the series. It also keeps the slot format
 * and offset of the timeslots it was picked from. Passed between screens as an extra, so it is serializable.
 */
public class RideSchedule implements Serializable, Cloneable {

    @Nullable
    private Date startTime;
    @Nullable
    private Date endTime;
    @Nullable
    private String formattedTime;
    @Nullable
    private RecurringType recurringSeriesType;
    @Nullable
    private Date recurringEndDate;
    /** The days a repeating ride runs on, by the names the timeslots response gives its operating days. */
    @Nullable
    private List<String> recurringDays;
    @Nullable
    private TimeslotFormatType timeSlotFormatType;
    private long timeSlotsOffset;

    @Nullable
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(@Nullable Date startTime) {
        this.startTime = startTime;
    }

    @Nullable
    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(@Nullable Date endTime) {
        this.endTime = endTime;
    }

    @Nullable
    public String getFormattedTime() {
        return formattedTime;
    }

    public void setFormattedTime(@Nullable String formattedTime) {
        this.formattedTime = formattedTime;
    }

    @Nullable
    public RecurringType getRecurringSeriesType() {
        return recurringSeriesType;
    }

    public void setRecurringSeriesType(RecurringType recurringSeriesType) {
        this.recurringSeriesType = recurringSeriesType;
    }

    @Nullable
    public Date getRecurringEndDate() {
        return recurringEndDate;
    }

    public void setRecurringEndDate(@Nullable Date recurringEndDate) {
        this.recurringEndDate = recurringEndDate;
    }

    @Nullable
    public List<String> getRecurringDays() {
        return recurringDays;
    }

    /** The selected days (null clears them); any item is kept by its name. */
    public void setRecurringDays(@Nullable List<?> recurringDays) {
        if (recurringDays == null) {
            this.recurringDays = null;
            return;
        }
        List<String> days = new ArrayList<>(recurringDays.size());
        for (Object day : recurringDays) {
            if (day != null) {
                days.add(day.toString());
            }
        }
        this.recurringDays = days;
    }

    /** The names of the selected days as sent with a prescheduled ride, or null when none are set. */
    @Nullable
    public List<String> getRecurringDaysNames() {
        return recurringDays == null ? null : new ArrayList<>(recurringDays);
    }

    @Nullable
    public TimeslotFormatType getTimeSlotFormatType() {
        return timeSlotFormatType;
    }

    public void setTimeSlotFormatType(@Nullable TimeslotFormatType timeSlotFormatType) {
        this.timeSlotFormatType = timeSlotFormatType;
    }

    public long getTimeSlotsOffset() {
        return timeSlotsOffset;
    }

    public void setTimeSlotsOffset(long timeSlotsOffset) {
        this.timeSlotsOffset = timeSlotsOffset;
    }

    /**
     * A copy that shares nothing changeable with this schedule.
     */
    @Override
    public RideSchedule clone() {
        RideSchedule copy;
        try {
            copy = (RideSchedule) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        copy.startTime = startTime == null ? null : new Date(startTime.getTime());
        copy.endTime = endTime == null ? null : new Date(endTime.getTime());
        copy.recurringEndDate = recurringEndDate == null ? null : new Date(recurringEndDate.getTime());
        copy.recurringDays = recurringDays == null ? null : new ArrayList<>(recurringDays);
        return copy;
    }

    @Override
    public String toString() {
        return "RideSchedule{startTime=" + startTime + ", endTime=" + endTime + ", formattedTime=" + formattedTime
                + ", recurringSeriesType=" + recurringSeriesType + ", recurringEndDate=" + recurringEndDate
                + ", recurringDays=" + recurringDays + "}";
    }
}
