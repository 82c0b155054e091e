package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.NonceDetails;

public class TippingBody extends AuthClientBody {
    private final Integer mTipAmount;
    private final Integer mTipPercentage;
    private final NonceDetails mNonceDetails;

    @JsonCreator
    public TippingBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                       @JsonProperty("city_id") Long cityId,
                       @JsonProperty("tip_amount") Integer tipAmount,
                       @JsonProperty("client_details") ClientInfo clientDetails,
                       @JsonProperty("tip_percentage") Integer tipPercentage,
                       @JsonProperty("nonce_details") NonceDetails nonceDetails) {
        super(whosAsking, cityId, clientDetails);
        mTipAmount = tipAmount;
        mTipPercentage = tipPercentage;
        mNonceDetails = nonceDetails;
    }

    @JsonProperty("tip_amount")
    public Integer getTipAmount() {
        return mTipAmount;
    }

    @JsonProperty("tip_percentage")
    public Integer getTipPercentage() {
        return mTipPercentage;
    }

    @JsonProperty("nonce_details")
    public NonceDetails getNonceDetails() {
        return mNonceDetails;
    }
}
