package via.rider.frontend.entity.creditcard;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.person.PersonName;

/**
 * What the app may show of a card: holder name, brand, last four digits, billing zip and flags.
 * The card form builds it from the rider's name; the server sends the name as text.
 */
public class ViewableCardDetails implements Serializable {

    private final String mCCName;
    private final String mBillingZip;
    private final String mCreditCardTypeName;
    /**
     * Boxed, so a card without an id key keeps null here; the three flags below are primitives
     * and, under Jackson's default settings, read as false when their keys are absent.
     */
    private final Long mId;
    private final boolean mIsDefault;
    private final boolean mCommuterBenefit;
    private final String mLastFourDigits;
    private final boolean mCorporateOnly;
    private final String mExpirationDate;

    /**
     * Jackson uses only this constructor, so both the server's JSON and the PersonName constructor
     * end here. The card name is stored as plain text either way.
     */
    @JsonCreator
    public ViewableCardDetails(@JsonProperty("cc_name") String ccName,
                               @JsonProperty("billing_zip") String billingZip,
                               @JsonProperty("credit_card_type") String creditCardTypeName,
                               @JsonProperty("id") Long id,
                               @JsonProperty("is_default") boolean isDefault,
                               @JsonProperty("is_commuter_benefit") boolean commuterBenefit,
                               @JsonProperty("last_four_digits") String lastFourDigits,
                               @JsonProperty("is_corporate_only") boolean corporateOnly,
                               @JsonProperty("expiration_date") String expirationDate) {
        mCCName = ccName;
        mBillingZip = billingZip;
        mCreditCardTypeName = creditCardTypeName;
        mId = id;
        mIsDefault = isDefault;
        mCommuterBenefit = commuterBenefit;
        mLastFourDigits = lastFourDigits;
        mCorporateOnly = corporateOnly;
        mExpirationDate = expirationDate;
    }

    /**
     * The holder is given as the rider's name; its full name, or first and last name joined,
     * becomes the card name.
     */
    public ViewableCardDetails(PersonName holderName, String billingZip, String creditCardTypeName, Long id,
                               boolean isDefault, boolean commuterBenefit, String lastFourDigits,
                               boolean corporateOnly, String expirationDate) {
        // The name is built by the static nameOf because no instance method may run before
        // this(...) in a constructor.
        this(nameOf(holderName), billingZip, creditCardTypeName, id, isDefault, commuterBenefit,
                lastFourDigits, corporateOnly, expirationDate);
    }

    /**
     * Returns null only for a null name. A full name that is null or only spaces falls through to
     * joining first and last name: first "Ana", last "Lee" gives "Ana Lee"; only last "Lee" gives
     * "Lee" with no leading space; both null gives an empty string, not null.
     */
    private static String nameOf(PersonName name) {
        if (name == null) {
            return null;
        }
        if (name.getFullName() != null && !name.getFullName().trim().isEmpty()) {
            return name.getFullName();
        }
        StringBuilder builder = new StringBuilder();
        if (name.getFirstName() != null) {
            builder.append(name.getFirstName());
        }
        if (name.getLastName() != null) {
            // The space is added only when a first name was written, so a lone last name has no
            // leading space.
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(name.getLastName());
        }
        return builder.toString();
    }

    @JsonProperty("cc_name")
    public String getCCName() {
        return mCCName;
    }

    @JsonProperty("billing_zip")
    public String getBillingZip() {
        return mBillingZip;
    }

    @JsonProperty("credit_card_type")
    public String getCreditCardTypeName() {
        return mCreditCardTypeName;
    }

    /**
     * The brand read from credit_card_type; null when the server sent none.
     */
    @JsonIgnore
    public CreditCardType getCreditCardType() {
        return CreditCardType.fromTypeName(mCreditCardTypeName);
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("is_default")
    public boolean isDefault() {
        return mIsDefault;
    }

    @JsonProperty("is_commuter_benefit")
    public boolean isCommuterBenefit() {
        return mCommuterBenefit;
    }

    @JsonProperty("last_four_digits")
    public String getLastFourDigits() {
        return mLastFourDigits;
    }

    @JsonProperty("is_corporate_only")
    public boolean isCorporateOnly() {
        return mCorporateOnly;
    }

    @JsonProperty("expiration_date")
    public String getExpirationDate() {
        return mExpirationDate;
    }
}
