package via.rider.components.payment.creditcard;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;

import via.rider.frontend.entity.creditcard.CreditCardType;

/**
 * What the rider typed into the card form: number, expiry, security code and (when asked) the
 * billing zip, with the brand and commuter-benefit flag the form worked out from the number. The
 * providers encrypt or tokenize it; isValid tells whether it can be sent at all.
 */
public class CreditCardFormData {

    private final String cardNumber;
    private final int expirationMonth;
    private final int expirationYear;
    private final String securityCode;
    @Nullable
    private final CharSequence billingZip;
    private final boolean isZipRequired;
    @NonNull
    private final CreditCardType cardType;
    private final boolean isCommuterBenefit;

    /**
     * @param expirationYear four-digit year; a two-digit year is taken as 20xx.
     */
    public CreditCardFormData(String cardNumber, int expirationMonth, int expirationYear, String securityCode,
                              @Nullable CharSequence billingZip, boolean isZipRequired,
                              @Nullable CreditCardType cardType, boolean isCommuterBenefit) {
        this.cardNumber = cardNumber == null ? "" : cardNumber.replaceAll("[^0-9]", "");
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear < 100 ? 2000 + expirationYear : expirationYear;
        this.securityCode = securityCode == null ? "" : securityCode.trim();
        this.billingZip = billingZip;
        this.isZipRequired = isZipRequired;
        this.cardType = cardType != null ? cardType : CreditCardType.UNKNOWN;
        this.isCommuterBenefit = isCommuterBenefit;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public int getExpirationYear() {
        return expirationYear;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    @Nullable
    public CharSequence getBillingZip() {
        return billingZip;
    }

    public boolean hasBillingZip() {
        return !TextUtils.isEmpty(billingZip);
    }

    @NonNull
    public CreditCardType getCardType() {
        return cardType;
    }

    public boolean isCommuterBenefit() {
        return isCommuterBenefit;
    }

    /**
     * The number passes the Luhn check with 12 to 19 digits, the expiry month is not in the past,
     * the security code has 4 digits for AMEX and 3 otherwise, and a required zip is filled in.
     */
    public boolean isValid() {
        return isCardNumberValid() && isExpirationValid() && isSecurityCodeValid()
                && (!isZipRequired || hasBillingZip());
    }

    private boolean isCardNumberValid() {
        int length = cardNumber.length();
        if (length < 12 || length > 19) {
            return false;
        }
        int sum = 0;
        boolean doubleDigit = false;
        for (int i = length - 1; i >= 0; i--) {
            int digit = cardNumber.charAt(i) - '0';
            if (doubleDigit) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleDigit = !doubleDigit;
        }
        return sum % 10 == 0;
    }

    private boolean isExpirationValid() {
        if (expirationMonth < 1 || expirationMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return expirationYear > currentYear || (expirationYear == currentYear && expirationMonth >= currentMonth);
    }

    private boolean isSecurityCodeValid() {
        int expectedLength = CreditCardType.AMEX.equals(cardType) ? 4 : 3;
        return securityCode.length() == expectedLength && TextUtils.isDigitsOnly(securityCode);
    }
}
