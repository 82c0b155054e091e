/*
 * Holds one labelled price line with an optional description, read from and written back to the
 * same three JSON keys. The price stays a string, so no parsing or rounding happens here.
 */
package via.rider.frontend.entity.directions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TripPrice implements Serializable {
    private final String mLabel;
    private final String mPrice;
    private final String mDescription;

    /**
     * All three parameters are Strings; a positional swap compiles.
     */
    @JsonCreator
    public TripPrice(@JsonProperty("label") String label,
                     @JsonProperty("price") String price,
                     @JsonProperty("description") String description) {
        mLabel = label;
        mPrice = price;
        mDescription = description;
    }

    @JsonProperty("label")
    public String getLabel() {
        return mLabel;
    }

    @JsonProperty("price")
    public String getPrice() {
        return mPrice;
    }

    @JsonProperty("description")
    public String getDescription() {
        return mDescription;
    }
}
