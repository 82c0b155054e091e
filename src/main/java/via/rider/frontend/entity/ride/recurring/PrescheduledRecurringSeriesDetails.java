/*
 * Immutable details of a recurring series: origin, destination, passenger count, repeat type,
 * extra-passenger types, travel reason and repeat days. Jackson reads them through the annotated
 * constructor and writes each back under its own key. The one derived value, isSingleRide, comes
 * from the repeat type and is excluded from the JSON.
 */
package via.rider.frontend.entity.ride.recurring;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.location.EnteredLocation;
import via.rider.frontend.entity.rider.PlusOneType;

public class PrescheduledRecurringSeriesDetails implements Serializable {
    private final EnteredLocation mOrigin;
    private final EnteredLocation mDestination;
    /**
     * Primitive int, so under Jackson's default settings a missing "passengers" key gives 0.
     */
    private final int mPassengers;
    private final RecurringType mRecurringType;
    private final List<PlusOneType> mPlusOneTypes;
    private final String mTravelReason;
    /**
     * Day names kept as raw strings. This class neither parses them nor checks them against
     * mRecurringType.
     */
    private final List<String> mRecurringDays;

    @JsonCreator
    public PrescheduledRecurringSeriesDetails(@JsonProperty("origin") EnteredLocation origin,
                                              @JsonProperty("destination") EnteredLocation destination,
                                              @JsonProperty("passengers") int passengers,
                                              @JsonProperty("recurring_type") RecurringType recurringType,
                                              @JsonProperty("plus_one_types") List<PlusOneType> plusOneTypes,
                                              @JsonProperty("travel_reason") String travelReason,
                                              @JsonProperty("recurring_days") List<String> recurringDays) {
        mOrigin = origin;
        mDestination = destination;
        mPassengers = passengers;
        mRecurringType = recurringType;
        // Lists are stored by reference, and the getters return that same reference.
        mPlusOneTypes = plusOneTypes;
        mTravelReason = travelReason;
        mRecurringDays = recurringDays;
    }

    /**
     * A series that does not repeat (one-time) holds a single ride.
     */
    @JsonIgnore
    public boolean isSingleRide() {
        // The call is made on the constant, so a null mRecurringType returns false instead of
        // throwing. For example, OT gives true, while D or W gives false. @JsonIgnore stops
        // Jackson from writing this "is" getter as a "singleRide" property.
        return RecurringType.OT.equals(mRecurringType);
    }

    @JsonProperty("origin")
    public EnteredLocation getOrigin() {
        return mOrigin;
    }

    @JsonProperty("destination")
    public EnteredLocation getDestination() {
        return mDestination;
    }

    @JsonProperty("passengers")
    public int getPassengers() {
        return mPassengers;
    }

    @JsonProperty("recurring_type")
    public RecurringType getRecurringType() {
        return mRecurringType;
    }

    @JsonProperty("plus_one_types")
    public List<PlusOneType> getPlusOneTypes() {
        return mPlusOneTypes;
    }

    @JsonProperty("travel_reason")
    public String getTravelReason() {
        return mTravelReason;
    }

    @JsonProperty("recurring_days")
    public List<String> getRecurringDays() {
        return mRecurringDays;
    }
}
