package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.infra.entity.announcement.Announcement;

/**
 * An error the server reports inside an answer body rather than as a failed call; the
 * announcement, when present, is what the app shows the rider about it.
 */
public class Error implements Serializable {

    private final Announcement mAnnouncement;

    @JsonCreator
    public Error(@JsonProperty("announcement") Announcement announcement) {
        mAnnouncement = announcement;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return mAnnouncement;
    }
}
