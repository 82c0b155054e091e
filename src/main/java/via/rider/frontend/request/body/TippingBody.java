/*
 * Request body that tips on one ride. It holds the ride id, amount, card id and nonce details
 * under their JSON names, with credentials and client details kept by AuthClientBody.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.NonceDetails;

/**
 * A tip: the ride it is for (the rider's id for the tipping state), the amount, and the card id
 * (the request type for the tipping state) with the payment's nonce.
 */
public class TippingBody extends AuthClientBody {
    private final Long mRideId;
    /**
     * Boxed Integer; the amount is stored as given, with no range check.
     */
    private final Integer mTipAmount;
    private final Integer mCreditCardId;
    /**
     * Both a card id and nonce details are accepted; this class neither requires either one nor
     * checks that only one is set.
     */
    private final NonceDetails mNonceDetails;

    @JsonCreator
    public TippingBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                       @JsonProperty("ride_id") Long rideId,
                       @JsonProperty("tip_amount") Integer tipAmount,
                       @JsonProperty("client_details") ClientInfo clientDetails,
                       @JsonProperty("credit_card_id") Integer creditCardId,
                       @JsonProperty("nonce_details") NonceDetails nonceDetails) {
        // No city goes with a tip. The constructor has no city_id parameter and always passes null
        // as the city to AuthClientBody.
        super(whosAsking, null, clientDetails);
        mRideId = rideId;
        mTipAmount = tipAmount;
        mCreditCardId = creditCardId;
        mNonceDetails = nonceDetails;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }

    @JsonProperty("tip_amount")
    public Integer getTipAmount() {
        return mTipAmount;
    }

    @JsonProperty("credit_card_id")
    public Integer getCreditCardId() {
        return mCreditCardId;
    }

    @JsonProperty("nonce_details")
    public NonceDetails getNonceDetails() {
        return mNonceDetails;
    }
}
