/*
 * Pairs a nonce string with card details for display, both read through the constructor and
 * written back through the getters under the same JSON keys.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.creditcard.ViewableCardDetails;

public class CreditCardDetails implements Serializable {
    private final String mNonce;
    private final ViewableCardDetails mViewableCardDetails;

    @JsonCreator
    public CreditCardDetails(@JsonProperty("nonce") String nonce,
                             @JsonProperty("viewable_card_details") ViewableCardDetails viewableCardDetails) {
        // Neither value is checked, so either may be null when its key is missing.
        mNonce = nonce;
        mViewableCardDetails = viewableCardDetails;
    }

    @JsonProperty("nonce")
    public String getNonce() {
        return mNonce;
    }

    @JsonProperty("viewable_card_details")
    public ViewableCardDetails getViewableCardDetails() {
        return mViewableCardDetails;
    }
}
