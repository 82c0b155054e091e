/*
 * Holds one payment method id, with the identity, city and client details forwarded to
 * AuthClientBody. Jackson builds the object through the annotated constructor.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class RemoveCreditCardBody extends AuthClientBody {
    /**
     * Primitive long, so a body without payment_method_id reads as 0 under Jackson's default
     * settings instead of failing or staying null.
     */
    private final long mPaymentMethodId;

    @JsonCreator
    public RemoveCreditCardBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                @JsonProperty("payment_method_id") long paymentMethodId,
                                @JsonProperty("city_id") Long cityId,
                                @JsonProperty("client_details") ClientInfo clientDetails) {
        super(whosAsking, cityId, clientDetails);
        mPaymentMethodId = paymentMethodId;
    }

    @JsonProperty("payment_method_id")
    public long getPaymentMethodId() {
        return mPaymentMethodId;
    }
}
