/*
 * Holds the server's estimate for changing a ride's passenger count: a success flag, an
 * Announcement, the estimated price and the ride id. Jackson builds it through the annotated
 * constructor, and the getters write the same keys back.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

public class PassengerCountChangeEstimateResponse extends BaseResponse {
    /**
     * This is a primitive, so with Jackson's defaults a missing success key becomes false.
     */
    private final boolean mSuccess;
    private final Announcement mAnnouncement;
    /**
     * Uses a boxed Long rather than long, so an absent estimated_price or ride_id stays null.
     * Callers must check for null before unboxing.
     */
    private final Long mEstimatedPrice;
    private final Long mRideId;

    @JsonCreator
    public PassengerCountChangeEstimateResponse(@JsonProperty("uuid") String uuid,
                                                @JsonProperty("success") boolean success,
                                                @JsonProperty("announcement") Announcement announcement,
                                                @JsonProperty("estimated_price") Long estimatedPrice,
                                                @JsonProperty("ride_id") Long rideId) {
        super(uuid);
        mSuccess = success;
        mAnnouncement = announcement;
        mEstimatedPrice = estimatedPrice;
        mRideId = rideId;
    }

    @JsonProperty("success")
    public boolean isSuccess() {
        return mSuccess;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return mAnnouncement;
    }

    @JsonProperty("estimated_price")
    public Long getEstimatedPrice() {
        return mEstimatedPrice;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }
}
