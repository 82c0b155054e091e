/*
 * Jackson builds the object through the annotated constructor and serialises it through the
 * annotated getters. The identity, city and client details go to AuthClientBody, and the rest are
 * stored as final fields. The class is public and not final, so other bodies can extend it with
 * more fields.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesDetails;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;

/**
 * Shared part of the prescheduled-ride bodies: the ride and series details, the series end times, and the rider's notes for pickup and dropoff.
 */
public class PrescheduledBaseBody extends AuthClientBody {
    private final PrescheduledRecurringSeriesRideDetails mRideDetails;
    private final PrescheduledRecurringSeriesDetails mSeriesDetails;
    /**
     * Both timestamps are Long, so either may be null when its key is absent. Nothing here checks
     * their order or how they relate to each other.
     */
    private final Long mEndTs;
    private final Long mSeriesExpirationTs;
    /**
     * The notes are free text held as given, so null and empty strings pass through unchanged.
     */
    private final String mPickupNotes;
    private final String mDropoffNotes;

    @JsonCreator
    public PrescheduledBaseBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                @JsonProperty("city_id") Long cityId,
                                @JsonProperty("ride_details") PrescheduledRecurringSeriesRideDetails rideDetails,
                                @JsonProperty("series_details") PrescheduledRecurringSeriesDetails seriesDetails,
                                @JsonProperty("end_ts") Long endTs,
                                @JsonProperty("series_expiration_ts") Long seriesExpirationTs,
                                @JsonProperty("client_details") ClientInfo clientDetails,
                                @JsonProperty("pickup_notes") String pickupNotes,
                                @JsonProperty("dropoff_notes") String dropoffNotes) {
        // The client details come after the timestamps in the constructor, but they still go third
        // to the superclass, after the identity and city id.
        super(whosAsking, cityId, clientDetails);
        mRideDetails = rideDetails;
        // Ride details and series details are separate objects, each stored by reference.
        mSeriesDetails = seriesDetails;
        mEndTs = endTs;
        mSeriesExpirationTs = seriesExpirationTs;
        mPickupNotes = pickupNotes;
        mDropoffNotes = dropoffNotes;
    }

    @JsonProperty("ride_details")
    public PrescheduledRecurringSeriesRideDetails getRideDetails() {
        return mRideDetails;
    }

    @JsonProperty("series_details")
    public PrescheduledRecurringSeriesDetails getSeriesDetails() {
        return mSeriesDetails;
    }

    @JsonProperty("end_ts")
    public Long getEndTs() {
        return mEndTs;
    }

    @JsonProperty("series_expiration_ts")
    public Long getSeriesExpirationTs() {
        return mSeriesExpirationTs;
    }

    @JsonProperty("pickup_notes")
    public String getPickupNotes() {
        return mPickupNotes;
    }

    @JsonProperty("dropoff_notes")
    public String getDropoffNotes() {
        return mDropoffNotes;
    }
}
