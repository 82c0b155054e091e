/*
 * Immutable timing and status details for one ride in a recurring series: time-slot opening and
 * closing times, the time-slot method, display status, status text, pickup time and drop-off time.
 * Jackson fills them through the annotated constructor from snake_case keys. Each value is stored
 * as sent; no value is derived from another.
 */
package via.rider.frontend.entity.ride.recurring;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PrescheduledRecurringSeriesRideDetails implements Serializable {
    /**
     * The timestamps are boxed Longs, so each is null when its key is missing. No order between
     * them is checked here.
     */
    private final Long mOpeningTimeSlotsTs;
    private final Long mClosingTimeSlotsTs;
    /**
     * A plain string, not converted to TimeslotFormatType in this class.
     */
    private final String mTimeslotMethod;
    /**
     * A plain string, not converted to DisplayStatusConfig or RideStatus in this class.
     */
    private final String mDisplayStatus;
    private final String mRideStatusText;
    private final Long mPickupTs;
    private final Long mDropoffTs;

    @JsonCreator
    public PrescheduledRecurringSeriesRideDetails(@JsonProperty("opening_time_slots_ts") Long openingTimeSlotsTs,
                                                  @JsonProperty("closing_time_slots_ts") Long closingTimeSlotsTs,
                                                  @JsonProperty("timeslot_method") String timeslotMethod,
                                                  @JsonProperty("display_status") String displayStatus,
                                                  @JsonProperty("ride_status_text") String rideStatusText,
                                                  @JsonProperty("pickup_ts") Long pickupTs,
                                                  @JsonProperty("dropoff_ts") Long dropoffTs) {
        mOpeningTimeSlotsTs = openingTimeSlotsTs;
        mClosingTimeSlotsTs = closingTimeSlotsTs;
        mTimeslotMethod = timeslotMethod;
        mDisplayStatus = displayStatus;
        mRideStatusText = rideStatusText;
        mPickupTs = pickupTs;
        mDropoffTs = dropoffTs;
    }

    @JsonProperty("opening_time_slots_ts")
    public Long getOpeningTimeSlotsTs() {
        return mOpeningTimeSlotsTs;
    }

    @JsonProperty("closing_time_slots_ts")
    public Long getClosingTimeSlotsTs() {
        return mClosingTimeSlotsTs;
    }

    @JsonProperty("timeslot_method")
    public String getTimeslotMethod() {
        return mTimeslotMethod;
    }

    @JsonProperty("display_status")
    public String getDisplayStatus() {
        return mDisplayStatus;
    }

    @JsonProperty("ride_status_text")
    public String getRideStatusText() {
        return mRideStatusText;
    }

    @JsonProperty("pickup_ts")
    public Long getPickupTs() {
        return mPickupTs;
    }

    @JsonProperty("dropoff_ts")
    public Long getDropoffTs() {
        return mDropoffTs;
    }
}
