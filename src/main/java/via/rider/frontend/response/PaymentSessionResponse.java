/*
 * Wraps one PaymentClientData object, which Jackson reads from the payment_client_data key along
 * with the uuid that is passed to BaseResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.payment.PaymentClientData;
import via.rider.infra.frontend.response.BaseResponse;

public class PaymentSessionResponse extends BaseResponse {
    private final PaymentClientData mPaymentClientDataResult;

    @JsonCreator
    public PaymentSessionResponse(@JsonProperty("uuid") String uuid,
                                  @JsonProperty("payment_client_data") PaymentClientData paymentClientDataResult) {
        super(uuid);
        mPaymentClientDataResult = paymentClientDataResult;
    }

    /**
     * Serialized under payment_client_data as well; the Result suffix appears only in the Java
     * names, not in the JSON key.
     */
    @JsonProperty("payment_client_data")
    public PaymentClientData getPaymentClientDataResult() {
        return mPaymentClientDataResult;
    }
}
