/*
 * Holds the outcome of updating a ride's passenger count: success and possible flags, an
 * Announcement, the resulting count and the ride id. Jackson reads all of them through the
 * constructor, and the getters write them back under the same keys.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

public class PassengerCountChangeUpdateResponse extends BaseResponse {
    private final boolean mSuccess;
    /**
     * Kept separate from mSuccess, so a reply can report the two flags independently; this class
     * never relates them.
     */
    private final boolean mPossible;
    private final Announcement mAnnouncement;
    /**
     * This is a primitive int, so under Jackson's default settings an absent new_count reads as 0.
     * mRideId, by contrast, stays null.
     */
    private final int mNewCount;
    private final Long mRideId;

    @JsonCreator
    public PassengerCountChangeUpdateResponse(@JsonProperty("uuid") String uuid,
                                              @JsonProperty("success") boolean success,
                                              @JsonProperty("possible") boolean possible,
                                              @JsonProperty("announcement") Announcement announcement,
                                              @JsonProperty("new_count") int newCount,
                                              @JsonProperty("ride_id") Long rideId) {
        super(uuid);
        mSuccess = success;
        mPossible = possible;
        mAnnouncement = announcement;
        mNewCount = newCount;
        mRideId = rideId;
    }

    @JsonProperty("success")
    public boolean isSuccess() {
        return mSuccess;
    }

    @JsonProperty("possible")
    public boolean isPossible() {
        return mPossible;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return mAnnouncement;
    }

    @JsonProperty("new_count")
    public int getNewCount() {
        return mNewCount;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }
}
