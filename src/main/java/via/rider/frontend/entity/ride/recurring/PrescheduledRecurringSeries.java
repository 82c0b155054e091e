/*
 * Immutable recurring series: an id, its nested details and a ride count, read through the
 * annotated constructor. Equality and hashing use only the id, so two instances with different
 * details but the same id count as one in sets and maps.
 */
package via.rider.frontend.entity.ride.recurring;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PrescheduledRecurringSeries implements Serializable {
    private final Long mId;
    private final PrescheduledRecurringSeriesDetails mPrescheduledRecurringSeriesDetails;
    private final Long mRidesNumber;

    @JsonCreator
    public PrescheduledRecurringSeries(@JsonProperty("id") Long id,
                                       @JsonProperty("prescheduled_recurring_series_details") PrescheduledRecurringSeriesDetails prescheduledRecurringSeriesDetails,
                                       @JsonProperty("rides_number") Long ridesNumber) {
        mId = id;
        mPrescheduledRecurringSeriesDetails = prescheduledRecurringSeriesDetails;
        mRidesNumber = ridesNumber;
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("prescheduled_recurring_series_details")
    public PrescheduledRecurringSeriesDetails getPrescheduledRecurringSeriesDetails() {
        return mPrescheduledRecurringSeriesDetails;
    }

    @JsonProperty("rides_number")
    public Long getRidesNumber() {
        return mRidesNumber;
    }

    /**
     * Two of them are the same when the server gave them the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts subclasses and returns false for null, so equals(null) is false.
        if (!(o instanceof PrescheduledRecurringSeries)) return false;
        // Objects.equals treats two null ids as equal, so two series that both lack an id compare
        // equal.
        return java.util.Objects.equals(mId, ((PrescheduledRecurringSeries) o).mId);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, which keeps equal objects with equal hashes. A null id hashes to 0.
        return java.util.Objects.hashCode(mId);
    }
}
