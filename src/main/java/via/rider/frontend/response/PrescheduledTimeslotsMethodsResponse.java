/*
 * Reports which booking types and timeslot methods are supported. Jackson reads them from
 * booking_types and supported_timeslots_methods through the constructor and writes them back under
 * the same keys.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.recurring.BookingTypeEnum;
import via.rider.infra.frontend.response.BaseResponse;

public class PrescheduledTimeslotsMethodsResponse extends BaseResponse {
    /**
     * Booking types arrive as enum values while methods stay plain strings, so only the first list
     * is limited by Jackson to known constants.
     */
    private final List<BookingTypeEnum> mBookingTypes;
    private final List<String> mSupportedTimeslotsMethods;

    @JsonCreator
    public PrescheduledTimeslotsMethodsResponse(@JsonProperty("uuid") String uuid,
                                                @JsonProperty("booking_types") List<BookingTypeEnum> bookingTypes,
                                                @JsonProperty("supported_timeslots_methods") List<String> supportedTimeslotsMethods) {
        super(uuid);
        mBookingTypes = bookingTypes;
        mSupportedTimeslotsMethods = supportedTimeslotsMethods;
    }

    @JsonProperty("booking_types")
    public List<BookingTypeEnum> getBookingTypes() {
        return mBookingTypes;
    }

    @JsonProperty("supported_timeslots_methods")
    public List<String> getSupportedTimeslotsMethods() {
        return mSupportedTimeslotsMethods;
    }
}
