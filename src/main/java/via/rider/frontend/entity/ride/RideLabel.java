/*
 * Immutable id-and-text label. Jackson builds it through the annotated constructor from the keys
 * "id" and "text", and the getters write those same keys back out.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RideLabel implements Serializable {
    private final Long mId;
    private final String mText;

    @JsonCreator
    public RideLabel(@JsonProperty("id") Long id,
                     @JsonProperty("text") String text) {
        mId = id;
        mText = text;
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("text")
    public String getText() {
        return mText;
    }
}
