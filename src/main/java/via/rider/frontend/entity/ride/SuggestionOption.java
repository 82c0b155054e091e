/*
 * Immutable single text option. Jackson builds it from the "text" key, and the getter writes that
 * key back.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SuggestionOption implements Serializable {
    private final String mText;

    @JsonCreator
    public SuggestionOption(@JsonProperty("text") String text) {
        mText = text;
    }

    @JsonProperty("text")
    public String getText() {
        return mText;
    }
}
