/*
 * Summarises one ride: its id, origin and destination, the charged amount as a ready-made string,
 * and a RideOccurrenceDescription nested under ride_occurrence_description. Jackson builds the
 * nested object first and passes it into this constructor along with the plain values.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RideSummary implements Serializable {
    /**
     * Boxed Long; a missing ride_id yields null, not 0.
     */
    private final Long mRideId;
    private final String mOrigin;
    private final String mDestination;
    /**
     * Kept as the text from amount_charged_str, so no amount arithmetic or currency formatting
     * happens here; the string is used as received.
     */
    private final String mAmountChargedStr;
    /**
     * Null when the key is absent, and getRideOccurrenceDescription then returns null too.
     */
    private final RideOccurrenceDescription mRideOccurrenceDescription;

    @JsonCreator
    public RideSummary(@JsonProperty("ride_id") Long rideId,
                       @JsonProperty("origin") String origin,
                       @JsonProperty("destination") String destination,
                       @JsonProperty("amount_charged_str") String amountChargedStr,
                       @JsonProperty("ride_occurrence_description") RideOccurrenceDescription rideOccurrenceDescription) {
        mRideId = rideId;
        mOrigin = origin;
        mDestination = destination;
        mAmountChargedStr = amountChargedStr;
        mRideOccurrenceDescription = rideOccurrenceDescription;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }

    @JsonProperty("origin")
    public String getOrigin() {
        return mOrigin;
    }

    @JsonProperty("destination")
    public String getDestination() {
        return mDestination;
    }

    @JsonProperty("amount_charged_str")
    public String getAmountChargedStr() {
        return mAmountChargedStr;
    }

    @JsonProperty("ride_occurrence_description")
    public RideOccurrenceDescription getRideOccurrenceDescription() {
        return mRideOccurrenceDescription;
    }
}
