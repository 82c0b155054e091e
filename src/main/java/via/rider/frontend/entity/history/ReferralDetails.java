/*
 * Two names read from JSON under "referrer_name" and "referee_name" and written back under the
 * same keys. PaymentEvent nests it under "referral_details", and its toString text shows up inside
 * PaymentEvent's.
 */
package via.rider.frontend.entity.history;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ReferralDetails implements Serializable {
    private final String mReferrerName;
    private final String mRefereeName;

    /**
     * Either name is null when its key is absent. The constructor stores both as given, without
     * checks or trimming.
     */
    @JsonCreator
    public ReferralDetails(@JsonProperty("referrer_name") String referrerName,
                           @JsonProperty("referee_name") String refereeName) {
        mReferrerName = referrerName;
        mRefereeName = refereeName;
    }

    @JsonProperty("referrer_name")
    public String getReferrerName() {
        return mReferrerName;
    }

    @JsonProperty("referee_name")
    public String getRefereeName() {
        return mRefereeName;
    }

    /**
     * Every field by name and value, so two events with the same content give the same text.
     */
    @Override
    public String toString() {
        return "ReferralDetails{" + "referrerName=" + mReferrerName + ", "
                + "refereeName=" + mRefereeName + "}";
    }
}
