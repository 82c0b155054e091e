/*
 * Immutable single ride within a recurring series: its id, nested ride details and the id of its
 * series. Jackson fills these through the annotated constructor. Equality and hashing depend on
 * the ride id alone.
 */
package via.rider.frontend.entity.ride.recurring;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PrescheduledRecurringSeriesRide implements Serializable {
    private final Long mId;
    private final PrescheduledRecurringSeriesRideDetails mPrescheduledRecurringSeriesRideDetails;
    /**
     * Holds the series id only as a number. Nothing in this class looks up or links a
     * PrescheduledRecurringSeries object.
     */
    private final Long mSeriesId;

    @JsonCreator
    public PrescheduledRecurringSeriesRide(@JsonProperty("id") Long id,
                                           @JsonProperty("prescheduled_recurring_series_ride_details") PrescheduledRecurringSeriesRideDetails prescheduledRecurringSeriesRideDetails,
                                           @JsonProperty("series_id") Long seriesId) {
        mId = id;
        mPrescheduledRecurringSeriesRideDetails = prescheduledRecurringSeriesRideDetails;
        mSeriesId = seriesId;
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("prescheduled_recurring_series_ride_details")
    public PrescheduledRecurringSeriesRideDetails getPrescheduledRecurringSeriesRideDetails() {
        return mPrescheduledRecurringSeriesRideDetails;
    }

    @JsonProperty("series_id")
    public Long getSeriesId() {
        return mSeriesId;
    }

    /**
     * Two of them are the same when the server gave them the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Returns false for null and for other types, and is true for subclasses that have the
        // same id.
        if (!(o instanceof PrescheduledRecurringSeriesRide)) return false;
        // Two rides with null ids compare equal, and mSeriesId plays no part.
        return java.util.Objects.equals(mId, ((PrescheduledRecurringSeriesRide) o).mId);
    }

    @Override
    public int hashCode() {
        // Based on the id alone, matching equals. A null id gives 0.
        return java.util.Objects.hashCode(mId);
    }
}
