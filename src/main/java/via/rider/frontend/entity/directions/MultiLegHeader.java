/*
 * Holds a labelled header for a multi-leg route, with optional text and a time. Jackson parses the
 * nested time key through TimeAndZone's own creator, and that class is also Serializable, so the
 * whole header can be serialized.
 */
package via.rider.frontend.entity.directions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MultiLegHeader implements Serializable {
    private final String mLabel;
    private final String mText;
    private final TimeAndZone mTime;

    @JsonCreator
    public MultiLegHeader(@JsonProperty("label") String label,
                          @JsonProperty("text") String text,
                          @JsonProperty("time") TimeAndZone time) {
        mLabel = label;
        mText = text;
        mTime = time;
    }

    @JsonProperty("label")
    public String getLabel() {
        return mLabel;
    }

    @JsonProperty("text")
    public String getText() {
        return mText;
    }

    @JsonProperty("time")
    public TimeAndZone getTime() {
        return mTime;
    }
}
