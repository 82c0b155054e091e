/*
 * Server answer after a card is added or edited. Jackson passes the uuid to BaseResponse and
 * stores the card details, a message and the payment method details, each returned by a getter
 * with the same JSON name.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Because the class implements Serializable, Java serialization also writes these three fields and
 * throws NotSerializableException if a non-null one has a non-serializable runtime type.
 */
public class AddEditCreditCardResponse extends BaseResponse implements Serializable {
    private final ViewableCardDetails mCreditCard;
    private final String mMessage;
    private final PaymentMethodDetails mPaymentMethodDetails;

    @JsonCreator
    public AddEditCreditCardResponse(@JsonProperty("uuid") String uuid,
                                     @JsonProperty("credit_card") ViewableCardDetails creditCard,
                                     @JsonProperty("message") String message,
                                     @JsonProperty("payment_method_details") PaymentMethodDetails paymentMethodDetails) {
        super(uuid);
        mCreditCard = creditCard;
        mMessage = message;
        mPaymentMethodDetails = paymentMethodDetails;
    }

    @JsonProperty("credit_card")
    public ViewableCardDetails getCreditCard() {
        return mCreditCard;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }

    @JsonProperty("payment_method_details")
    public PaymentMethodDetails getPaymentMethodDetails() {
        return mPaymentMethodDetails;
    }
}
