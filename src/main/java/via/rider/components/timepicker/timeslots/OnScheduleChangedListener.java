package via.rider.components.timepicker.timeslots;

import androidx.annotation.Nullable;

/**
 * Told when the rider picks another time in the schedule picker; null when no time is picked.
 */
public interface OnScheduleChangedListener {

    void onScheduleChanged(@Nullable RideSchedule rideSchedule);
}
