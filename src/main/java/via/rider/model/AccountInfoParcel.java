/*
 * Carries the sign-up details from one screen to the payment screen inside an Android Parcel,
 * because the account they describe does not exist yet. The public constructor builds it, and
 * writeToParcel flattens the nine fields in a fixed order. Android later calls CREATOR, which
 * hands the Parcel to the protected constructor to read them back in that same order. Every field
 * is final, so a received instance is only read through its getters.
 */
package via.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

import via.rider.frontend.entity.payment.BillingType;

/**
 * The sign-up details handed to the payment screen while the account is not created yet: the
 * rider's name, email, phone and password, the texts shown above and below the card form, the
 * payment provider's public key and the billing type.
 */
public class AccountInfoParcel implements Parcelable {

    private final String firstName;
    private final String lastName;
    private final String email;
    private final String cellPhone;
    private final String password;
    private final String aboveCreditCardText;
    private final String belowCreditCardText;
    private final String braintreePublicKey;
    private final BillingType billingType;

    public AccountInfoParcel(String firstName, String lastName, String email, String cellPhone, String password,
                             String aboveCreditCardText, String belowCreditCardText, String braintreePublicKey,
                             BillingType billingType) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.cellPhone = cellPhone;
        this.password = password;
        this.aboveCreditCardText = aboveCreditCardText;
        this.belowCreditCardText = belowCreditCardText;
        this.braintreePublicKey = braintreePublicKey;
        this.billingType = billingType;
    }

    /**
     * The reads must keep writeToParcel's order exactly: eight strings, then the billing type.
     * Swapping two string reads raises no error; it would silently put, say, the email into
     * lastName.
     */
    protected AccountInfoParcel(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        cellPhone = in.readString();
        password = in.readString();
        aboveCreditCardText = in.readString();
        belowCreditCardText = in.readString();
        braintreePublicKey = in.readString();
        // The billing type travels as a Serializable, so it is read back with readSerializable and
        // cast. A null billing type written this way comes back as null.
        billingType = (BillingType) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(cellPhone);
        dest.writeString(password);
        dest.writeString(aboveCreditCardText);
        dest.writeString(belowCreditCardText);
        dest.writeString(braintreePublicKey);
        dest.writeSerializable(billingType);
    }

    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances. newArray only
     * allocates an array of the given size, with every slot null.
     */
    public static final Creator<AccountInfoParcel> CREATOR = new Creator<AccountInfoParcel>() {
        @Override
        public AccountInfoParcel createFromParcel(Parcel in) {
            return new AccountInfoParcel(in);
        }

        @Override
        public AccountInfoParcel[] newArray(int size) {
            return new AccountInfoParcel[size];
        }
    };

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public String getPassword() {
        return password;
    }

    public String getAboveCreditCardText() {
        return aboveCreditCardText;
    }

    public String getBelowCreditCardText() {
        return belowCreditCardText;
    }

    public String getBraintreePublicKey() {
        return braintreePublicKey;
    }

    public BillingType getBillingType() {
        return billingType;
    }
}
