package via.rider.infra.entity.announcement;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Extra data an announcement button carries for its action: the id of the approved item (terms
 * and conditions) or the prescheduled ride the button cancels.
 */
public class AnnouncementButtonActionData implements Serializable {

    private final String id;
    private final Long prescheduledRideId;

    @JsonCreator
    public AnnouncementButtonActionData(@JsonProperty("id") String id,
                                        @JsonProperty("prescheduled_ride_id") Long prescheduledRideId) {
        this.id = id;
        this.prescheduledRideId = prescheduledRideId;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("prescheduled_ride_id")
    public Long getPrescheduledRideId() {
        return prescheduledRideId;
    }
}
