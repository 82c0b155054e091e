/*
 * Lists the payment methods offered, read from "payment_methods" by the Jackson creator. The list
 * is stored and returned as given, with no copy, so it is null when the key is absent and changes
 * by callers affect this instance.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.infra.frontend.response.BaseResponse;

public class GetAvailablePaymentMethodsResponse extends BaseResponse {
    private final List<PaymentMethodInfo> mPaymentMethods;

    @JsonCreator
    public GetAvailablePaymentMethodsResponse(@JsonProperty("uuid") String uuid,
                                              @JsonProperty("payment_methods") List<PaymentMethodInfo> paymentMethods) {
        super(uuid);
        mPaymentMethods = paymentMethods;
    }

    @JsonProperty("payment_methods")
    public List<PaymentMethodInfo> getPaymentMethods() {
        return mPaymentMethods;
    }
}
