/*
 * Holds one server-written explanation of a cancellation fee, stored as sent. It is null when the
 * "fee_explanation" key is missing.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Cancellation implements Serializable {
    private final String mFeeExplanation;

    @JsonCreator
    public Cancellation(@JsonProperty("fee_explanation") String feeExplanation) {
        mFeeExplanation = feeExplanation;
    }

    @JsonProperty("fee_explanation")
    public String getFeeExplanation() {
        return mFeeExplanation;
    }
}
