/*
 * Carries the server's answer to a profile update: a message, a RiderProfile and an Announcement
 * taken from the infrastructure package. The Jackson-annotated constructor sets all three once,
 * and getters bearing the same keys read them back.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

public class UpdateProfileResponse extends BaseResponse {
    private final String mMessage;
    private final RiderProfile mRiderProfile;
    /**
     * Announcement comes from the infrastructure entity package rather than the rider one; null
     * when the server sends none.
     */
    private final Announcement mAnnouncement;

    /**
     * Three optional values; any of them can be null independently of the others.
     */
    @JsonCreator
    public UpdateProfileResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("message") String message,
                                 @JsonProperty("rider_profile") RiderProfile riderProfile,
                                 @JsonProperty("announcement") Announcement announcement) {
        super(uuid);
        mMessage = message;
        mRiderProfile = riderProfile;
        mAnnouncement = announcement;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }

    @JsonProperty("rider_profile")
    public RiderProfile getRiderProfile() {
        return mRiderProfile;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return mAnnouncement;
    }
}
