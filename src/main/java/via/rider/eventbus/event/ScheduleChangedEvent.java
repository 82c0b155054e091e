package via.rider.eventbus.event;

import via.rider.components.timepicker.timeslots.RideSchedule;

/**
 * The schedule of the prescheduled ride changed, with the timeslot method it was chosen by.
 */
public class ScheduleChangedEvent {

    private final RideSchedule schedule;
    private final String timeslotMethod;

    public ScheduleChangedEvent(RideSchedule schedule, String timeslotMethod) {
        this.schedule = schedule;
        this.timeslotMethod = timeslotMethod;
    }

    public RideSchedule getSchedule() {
        return schedule;
    }

    public String getTimeslotMethod() {
        return timeslotMethod;
    }
}
