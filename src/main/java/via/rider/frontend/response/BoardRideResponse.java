/*
 * Carries the reply to a board-ride call: Jackson builds it from the "uuid" and "announcement"
 * keys through the annotated constructor, and the getter writes the announcement back under the
 * same key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

public class BoardRideResponse extends BaseResponse {
    private final Announcement mAnnouncement;

    @JsonCreator
    public BoardRideResponse(@JsonProperty("uuid") String uuid,
                             @JsonProperty("announcement") Announcement announcement) {
        super(uuid);
        // A missing "announcement" key leaves this null, so code reading it must check before use.
        mAnnouncement = announcement;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return mAnnouncement;
    }
}
