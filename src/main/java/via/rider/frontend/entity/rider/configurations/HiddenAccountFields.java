/*
 * An immutable pair of a key and an explanation text that Jackson reads; RiderProfile, Integration
 * and SignUpConfigurations each hold a list of these.
 */
package via.rider.frontend.entity.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class HiddenAccountFields implements Serializable {
    private final String mKey;
    private final String mExplanationText;

    @JsonCreator
    public HiddenAccountFields(@JsonProperty("key") String key,
                               @JsonProperty("explanation_text") String explanationText) {
        // Both values are stored as given, so either one is null when its key is missing.
        mKey = key;
        mExplanationText = explanationText;
    }

    @JsonProperty("key")
    public String getKey() {
        return mKey;
    }

    @JsonProperty("explanation_text")
    public String getExplanationText() {
        return mExplanationText;
    }
}
