/*
 * Request body for adding a payment method, optionally for a persona: identity and city go to
 * AuthClientBody and this class adds the payment_method and persona_id values, each fixed in the
 * JSON creator and exposed through a getter with the same key.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodForInit;

public class AddCreditCardBody extends AuthClientBody {
    private final PaymentMethodForInit mPaymentMethod;
    private final Long mPersonaId;

    @JsonCreator
    public AddCreditCardBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("client_details") ClientInfo clientDetails,
                             @JsonProperty("payment_method") PaymentMethodForInit paymentMethod,
                             @JsonProperty("persona_id") Long personaId) {
        // City and client details are held by the base class, whose getters write them as city_id
        // and client_details next to this body's own keys.
        super(whosAsking, cityId, clientDetails);
        mPaymentMethod = paymentMethod;
        mPersonaId = personaId;
    }

    @JsonProperty("payment_method")
    public PaymentMethodForInit getPaymentMethod() {
        return mPaymentMethod;
    }

    @JsonProperty("persona_id")
    public Long getPersonaId() {
        return mPersonaId;
    }
}
