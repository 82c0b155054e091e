/*
 * Describes one input field whose key, type, title, placeholder and length bounds come from JSON.
 * The type stays a plain string, so this class neither interprets it nor enforces the lengths,
 * leaving both to whoever renders or validates the field.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GenericField implements Serializable {
    private final String mKey;
    private final String mGenericFieldType;
    private final String mGenericFieldTitle;
    private final String mGenericFieldPlaceholder;
    /**
     * The bounds are primitive ints, so under Jackson's defaults a missing min_length or
     * max_length becomes 0. The constructor does not compare them, so input with only min_length 5
     * yields min 5 and max 0.
     */
    private final int mMinLength;
    private final int mMaxLength;

    @JsonCreator
    public GenericField(@JsonProperty("key") String key,
                        @JsonProperty("generic_field_type") String genericFieldType,
                        @JsonProperty("generic_field_title") String genericFieldTitle,
                        @JsonProperty("generic_field_placeholder") String genericFieldPlaceholder,
                        @JsonProperty("min_length") int minLength,
                        @JsonProperty("max_length") int maxLength) {
        mKey = key;
        mGenericFieldType = genericFieldType;
        mGenericFieldTitle = genericFieldTitle;
        mGenericFieldPlaceholder = genericFieldPlaceholder;
        mMinLength = minLength;
        mMaxLength = maxLength;
    }

    @JsonProperty("key")
    public String getKey() {
        return mKey;
    }

    @JsonProperty("generic_field_type")
    public String getGenericFieldType() {
        return mGenericFieldType;
    }

    @JsonProperty("generic_field_title")
    public String getGenericFieldTitle() {
        return mGenericFieldTitle;
    }

    @JsonProperty("generic_field_placeholder")
    public String getGenericFieldPlaceholder() {
        return mGenericFieldPlaceholder;
    }

    @JsonProperty("min_length")
    public int getMinLength() {
        return mMinLength;
    }

    @JsonProperty("max_length")
    public int getMaxLength() {
        return mMaxLength;
    }
}
