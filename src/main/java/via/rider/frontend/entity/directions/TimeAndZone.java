/*
 * Pairs a timestamp with a time-zone name as sent in JSON. Neither value is converted, combined or
 * checked here; both are null when their keys are absent.
 */
package via.rider.frontend.entity.directions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TimeAndZone implements Serializable {
    /**
     * Boxed Long, so a missing timestamp stays null rather than 0.
     */
    private final Long mTimestamp;
    private final String mTimezone;

    @JsonCreator
    public TimeAndZone(@JsonProperty("timestamp") Long timestamp,
                       @JsonProperty("timezone") String timezone) {
        mTimestamp = timestamp;
        mTimezone = timezone;
    }

    @JsonProperty("timestamp")
    public Long getTimestamp() {
        return mTimestamp;
    }

    @JsonProperty("timezone")
    public String getTimezone() {
        return mTimezone;
    }
}
