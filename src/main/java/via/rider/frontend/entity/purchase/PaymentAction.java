package via.rider.frontend.entity.purchase;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * What a payment is made for. The server takes the lower-case value.
 */
public enum PaymentAction {
    ADD_PAYMENT_METHOD("add_payment_method"),
    BOOK_RIDE("book_ride"),
    PURCHASE_CREDIT("purchase_credit"),
    TIP("tip");

    private final String mValue;

    PaymentAction(String value) {
        mValue = value;
    }

    @JsonValue
    public String toValue() {
        return mValue;
    }
}
