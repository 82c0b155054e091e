/*
 * Holds a text about a ride together with a numeric timestamp, both read from JSON.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RideOccurrenceDescription implements Serializable {
    private final String mText;
    /**
     * A boxed Double: a missing or null timestamp gives null here, not 0.0, so callers must check
     * before unboxing.
     */
    private final Double mTimestamp;

    @JsonCreator
    public RideOccurrenceDescription(@JsonProperty("text") String text,
                                     @JsonProperty("timestamp") Double timestamp) {
        mText = text;
        mTimestamp = timestamp;
    }

    @JsonProperty("text")
    public String getText() {
        return mText;
    }

    @JsonProperty("timestamp")
    public Double getTimestamp() {
        return mTimestamp;
    }
}
