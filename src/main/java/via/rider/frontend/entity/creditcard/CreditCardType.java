package via.rider.frontend.entity.creditcard;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import hannover.rider.R;

/**
 * Brand of a credit card, from the type name the card form or the server gives.
 */
public enum CreditCardType {
    VISA("visa", R.string.credit_card_type_visa),
    MASTERCARD("mastercard", R.string.credit_card_type_mastercard),
    AMEX("amex", R.string.credit_card_type_amex),
    DISCOVER("discover", R.string.credit_card_type_discover),
    UNKNOWN("unknown", R.string.credit_card_type_unknown);

    private final String mTypeName;
    @StringRes
    private final int mCardNameId;

    CreditCardType(String typeName, @StringRes int cardNameId) {
        mTypeName = typeName;
        mCardNameId = cardNameId;
    }

    /**
     * The brand with this name, ignoring case; UNKNOWN for another name and null for none.
     */
    @Nullable
    public static CreditCardType fromTypeName(@Nullable String typeName) {
        if (typeName == null) {
            return null;
        }
        for (CreditCardType type : values()) {
            if (type.mTypeName.equalsIgnoreCase(typeName) || type.name().equalsIgnoreCase(typeName)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public String getTypeName() {
        return mTypeName;
    }

    @StringRes
    public int getCardNameId() {
        return mCardNameId;
    }
}
