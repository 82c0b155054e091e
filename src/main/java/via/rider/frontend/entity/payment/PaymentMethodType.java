package via.rider.frontend.entity.payment;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Kind of a payment method. The server names each kind in lower case (getServerName); the
 * wallet kinds whose charges need a fresh nonce from the provider say so in
 * isNoncePaymentRequired.
 */
public enum PaymentMethodType {
    CREDIT_CARD("credit_card", false),
    PAYPAL("paypal", true),
    GOOGLE_PAY("google_pay", true),
    APPLE_PAY("apple_pay", true),
    SEPA("sepa", false),
    VOUCHER("voucher", false),
    CASH("cash", false),
    NRCC("nrcc", false),
    OPAL_PAY("opal_pay", false),
    WALLET("wallet", false),
    GENERIC_PAYMENT_METHOD("generic_payment_method", false);

    private final String mServerName;
    private final boolean mNoncePaymentRequired;

    PaymentMethodType(String serverName, boolean noncePaymentRequired) {
        mServerName = serverName;
        mNoncePaymentRequired = noncePaymentRequired;
    }

    /**
     * The type with this server name (or constant name), ignoring case; null for an unknown or
     * missing value.
     */
    @JsonCreator
    @Nullable
    public static PaymentMethodType forValue(@Nullable String value) {
        if (value == null) {
            return null;
        }
        for (PaymentMethodType type : values()) {
            if (type.mServerName.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

    @JsonValue
    public String getServerName() {
        return mServerName;
    }

    public boolean isNoncePaymentRequired() {
        return mNoncePaymentRequired;
    }
}
