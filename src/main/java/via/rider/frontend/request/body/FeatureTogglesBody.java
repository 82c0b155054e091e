/*
 * Requests feature toggles and lists the PaymentMethodType values the client supports, with
 * caller, city and client details handed to AuthClientBody. Jackson binds the list by key and
 * serializes it through the getter.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;

public class FeatureTogglesBody extends AuthClientBody {
    private final List<PaymentMethodType> mSupportedPaymentMethods;

    @JsonCreator
    public FeatureTogglesBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                              @JsonProperty("city_id") Long cityId,
                              @JsonProperty("client_details") ClientInfo clientDetails,
                              @JsonProperty("supported_payment_methods") List<PaymentMethodType> supportedPaymentMethods) {
        super(whosAsking, cityId, clientDetails);
        // The list reference is kept as passed in; null, empty or duplicate entries go out
        // unchanged.
        mSupportedPaymentMethods = supportedPaymentMethods;
    }

    @JsonProperty("supported_payment_methods")
    public List<PaymentMethodType> getSupportedPaymentMethods() {
        return mSupportedPaymentMethods;
    }
}
