/*
 * Jackson builds the object through the annotated constructor and serialises it through the
 * annotated getters. The identity, city and client details go to AuthClientBody, and the three
 * purchase fields are kept here as final values.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.NonceDetails;

/**
 * Body of the purchase request: the identity part, the subscription option bought, whether it
 * renews by itself, and the payment nonce.
 */
public class MakePurchaseBody extends AuthClientBody {
    /**
     * Primitive long, so a body without subscription_id reads as 0 under Jackson's default
     * settings. That cannot be told apart from an explicit 0.
     */
    private final long mSubscriptionId;
    /**
     * Also primitive, so a missing auto_renew reads as false.
     */
    private final boolean mAutoRenew;
    private final NonceDetails mNonceDetails;

    @JsonCreator
    public MakePurchaseBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                            @JsonProperty("city_id") Long cityId,
                            @JsonProperty("client_details") ClientInfo clientDetails,
                            @JsonProperty("subscription_id") long subscriptionId,
                            @JsonProperty("auto_renew") boolean autoRenew,
                            @JsonProperty("nonce_details") NonceDetails nonceDetails) {
        super(whosAsking, cityId, clientDetails);
        mSubscriptionId = subscriptionId;
        mAutoRenew = autoRenew;
        mNonceDetails = nonceDetails;
    }

    @JsonProperty("subscription_id")
    public long getSubscriptionId() {
        return mSubscriptionId;
    }

    @JsonProperty("auto_renew")
    public boolean isAutoRenew() {
        return mAutoRenew;
    }

    @JsonProperty("nonce_details")
    public NonceDetails getNonceDetails() {
        return mNonceDetails;
    }
}
