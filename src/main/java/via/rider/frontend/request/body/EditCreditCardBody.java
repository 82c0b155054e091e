/*
 * Edits a stored payment method: its numeric id plus a PaymentMethodForInit with the new details,
 * and the caller, city and client values held by AuthClientBody. Jackson binds both by key through
 * the constructor and writes them through the getters.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodForInit;

public class EditCreditCardBody extends AuthClientBody {
    private final Long mPaymentMethodId;
    private final PaymentMethodForInit mPaymentMethod;

    @JsonCreator
    public EditCreditCardBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                              @JsonProperty("city_id") Long cityId,
                              @JsonProperty("client_details") ClientInfo clientDetails,
                              @JsonProperty("payment_method_id") Long paymentMethodId,
                              @JsonProperty("payment_method") PaymentMethodForInit paymentMethod) {
        super(whosAsking, cityId, clientDetails);
        mPaymentMethodId = paymentMethodId;
        // Stored alongside the id. The constructor does not check that the object and the id refer
        // to the same method.
        mPaymentMethod = paymentMethod;
    }

    @JsonProperty("payment_method_id")
    public Long getPaymentMethodId() {
        return mPaymentMethodId;
    }

    @JsonProperty("payment_method")
    public PaymentMethodForInit getPaymentMethod() {
        return mPaymentMethod;
    }
}
