/*
 * Holds the server's reply about a prescheduled recurring ride. It carries display texts (title,
 * message, response button and book-return button), a PrescheduledConfirmationType, four
 * timestamps that bound the pickup and dropoff windows, and a series together with its list of
 * rides. Jackson fills all eleven fields through the annotated constructor, and each getter
 * carries the same key, so writing the object out mirrors the input. The class stores values
 * without checks: it does not ensure that a start precedes its end or that the rides belong to the
 * series.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.PrescheduledConfirmationType;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.infra.frontend.response.BaseResponse;

public class PrescheduledRecurringRideResponse extends BaseResponse {
    private final String mTitle;
    private final String mResponseMessage;
    private final String mResponseButtonText;
    private final String mBookReturnButtonText;
    /**
     * The confirmation type arrives as an enum. How Jackson handles a value with no matching
     * constant depends on the mapper configuration, not on this class.
     */
    private final PrescheduledConfirmationType mConfirmationType;
    /**
     * The four window bounds are boxed Long, so each can be null on its own when its key is
     * absent. Unboxing one without a check throws NullPointerException.
     */
    private final Long mPickupStartTimestamp;
    private final Long mPickupEndTimestamp;
    private final Long mDropoffStartTimestamp;
    private final Long mDropoffEndTimestamp;
    /**
     * A single series object here, whereas PrescheduledRecurringSeriesRidesResponse reads a list
     * of series under the same key name.
     */
    private final PrescheduledRecurringSeries mPrescheduledRecurringSeries;
    /**
     * The rides list is stored and returned as the same reference Jackson passed in.
     */
    private final List<PrescheduledRecurringSeriesRide> mPrescheduledRecurringSeriesRides;

    @JsonCreator
    public PrescheduledRecurringRideResponse(@JsonProperty("uuid") String uuid,
                                             @JsonProperty("title") String title,
                                             @JsonProperty("response_message") String responseMessage,
                                             @JsonProperty("response_button_text") String responseButtonText,
                                             @JsonProperty("book_return_button_text") String bookReturnButtonText,
                                             @JsonProperty("confirmation_type") PrescheduledConfirmationType confirmationType,
                                             @JsonProperty("pickup_start_timestamp") Long pickupStartTimestamp,
                                             @JsonProperty("pickup_end_timestamp") Long pickupEndTimestamp,
                                             @JsonProperty("dropoff_start_timestamp") Long dropoffStartTimestamp,
                                             @JsonProperty("dropoff_end_timestamp") Long dropoffEndTimestamp,
                                             @JsonProperty("prescheduled_recurring_series") PrescheduledRecurringSeries prescheduledRecurringSeries,
                                             @JsonProperty("prescheduled_recurring_series_rides") List<PrescheduledRecurringSeriesRide> prescheduledRecurringSeriesRides) {
        super(uuid);
        mTitle = title;
        mResponseMessage = responseMessage;
        mResponseButtonText = responseButtonText;
        mBookReturnButtonText = bookReturnButtonText;
        mConfirmationType = confirmationType;
        mPickupStartTimestamp = pickupStartTimestamp;
        mPickupEndTimestamp = pickupEndTimestamp;
        mDropoffStartTimestamp = dropoffStartTimestamp;
        mDropoffEndTimestamp = dropoffEndTimestamp;
        mPrescheduledRecurringSeries = prescheduledRecurringSeries;
        mPrescheduledRecurringSeriesRides = prescheduledRecurringSeriesRides;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("response_message")
    public String getResponseMessage() {
        return mResponseMessage;
    }

    @JsonProperty("response_button_text")
    public String getResponseButtonText() {
        return mResponseButtonText;
    }

    @JsonProperty("book_return_button_text")
    public String getBookReturnButtonText() {
        return mBookReturnButtonText;
    }

    @JsonProperty("confirmation_type")
    public PrescheduledConfirmationType getConfirmationType() {
        return mConfirmationType;
    }

    /**
     * Together with getPickupEndTimestamp this bounds the pickup window, and either value may be
     * null.
     */
    @JsonProperty("pickup_start_timestamp")
    public Long getPickupStartTimestamp() {
        return mPickupStartTimestamp;
    }

    @JsonProperty("pickup_end_timestamp")
    public Long getPickupEndTimestamp() {
        return mPickupEndTimestamp;
    }

    /**
     * Together with getDropoffEndTimestamp this bounds the dropoff window, and either value may be
     * null.
     */
    @JsonProperty("dropoff_start_timestamp")
    public Long getDropoffStartTimestamp() {
        return mDropoffStartTimestamp;
    }

    @JsonProperty("dropoff_end_timestamp")
    public Long getDropoffEndTimestamp() {
        return mDropoffEndTimestamp;
    }

    @JsonProperty("prescheduled_recurring_series")
    public PrescheduledRecurringSeries getPrescheduledRecurringSeries() {
        return mPrescheduledRecurringSeries;
    }

    @JsonProperty("prescheduled_recurring_series_rides")
    public List<PrescheduledRecurringSeriesRide> getPrescheduledRecurringSeriesRides() {
        return mPrescheduledRecurringSeriesRides;
    }
}
