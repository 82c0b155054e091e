/*
 * Carries the four card fields as the already-encrypted strings that travel under their
 * encrypted_* keys. Jackson reads and writes them through the constructor and the getters. The
 * class only stores and returns the text and does no encryption or decryption itself.
 */
package via.rider.frontend.entity.creditcard;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class EncryptedCardDetails implements Serializable {
    private final String mEncryptedCardNumber;
    private final String mEncryptedExpirationMonth;
    private final String mEncryptedExpirationYear;
    private final String mEncryptedCvv;

    /**
     * The four String parameters share one type, so callers must keep the order number, month,
     * year, cvv; a swap compiles. A missing key gives null.
     */
    @JsonCreator
    public EncryptedCardDetails(@JsonProperty("encrypted_card_number") String encryptedCardNumber,
                                @JsonProperty("encrypted_expiration_month") String encryptedExpirationMonth,
                                @JsonProperty("encrypted_expiration_year") String encryptedExpirationYear,
                                @JsonProperty("encrypted_cvv") String encryptedCvv) {
        mEncryptedCardNumber = encryptedCardNumber;
        mEncryptedExpirationMonth = encryptedExpirationMonth;
        mEncryptedExpirationYear = encryptedExpirationYear;
        mEncryptedCvv = encryptedCvv;
    }

    @JsonProperty("encrypted_card_number")
    public String getEncryptedCardNumber() {
        return mEncryptedCardNumber;
    }

    @JsonProperty("encrypted_expiration_month")
    public String getEncryptedExpirationMonth() {
        return mEncryptedExpirationMonth;
    }

    @JsonProperty("encrypted_expiration_year")
    public String getEncryptedExpirationYear() {
        return mEncryptedExpirationYear;
    }

    @JsonProperty("encrypted_cvv")
    public String getEncryptedCvv() {
        return mEncryptedCvv;
    }
}
