package via.rider.repository;

import androidx.annotation.Nullable;

import via.rider.components.timepicker.timeslots.RideSchedule;

/**
 * The time the rider chose for the ride being booked (null for a ride now). It belongs to one
 * booking, so it lives in memory only.
 */
public class RideScheduleRepository {

    private static RideScheduleRepository instance;

    private RideSchedule rideSchedule;

    private RideScheduleRepository() {
    }

    public static synchronized RideScheduleRepository getInstance() {
        if (instance == null) {
            instance = new RideScheduleRepository();
        }
        return instance;
    }

    public synchronized void save(@Nullable RideSchedule rideSchedule) {
        this.rideSchedule = rideSchedule;
    }

    @Nullable
    public synchronized RideSchedule getRideSchedule() {
        return rideSchedule;
    }
}
