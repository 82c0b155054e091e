/*
 * Holds the rider details that prefill sign-up, packed into a Parcel so they can pass between
 * screens. writeToParcel writes the seven strings in field order, and the protected constructor,
 * called through CREATOR, reads them back in the same order. isValid decides whether there is
 * anything worth prefilling at all.
 */
package via.rider.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The rider's details a link (or a login that found no account) hands to sign-up to prefill it:
 * name, phone number with its country, email, password and a promo code.
 */
public class ProfileDeeplink implements Parcelable {

    private final String firstName;
    private final String lastName;
    private final String phoneNumber;
    private final String email;
    private final String password;
    private final String promoCode;
    private final String isoCountryCode;

    public ProfileDeeplink(String firstName, String lastName, String phoneNumber, String email,
                           String password, String promoCode, String isoCountryCode) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.password = password;
        this.promoCode = promoCode;
        this.isoCountryCode = isoCountryCode;
    }

    /**
     * The reads must follow writeToParcel's order; a swapped pair would silently exchange two
     * values, since all of them are strings.
     */
    protected ProfileDeeplink(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        phoneNumber = in.readString();
        email = in.readString();
        password = in.readString();
        promoCode = in.readString();
        isoCountryCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phoneNumber);
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(promoCode);
        dest.writeString(isoCountryCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by its name, CREATOR, to rebuild instances from a Parcel.
     */
    public static final Creator<ProfileDeeplink> CREATOR = new Creator<ProfileDeeplink>() {
        @Override
        public ProfileDeeplink createFromParcel(Parcel in) {
            return new ProfileDeeplink(in);
        }

        @Override
        public ProfileDeeplink[] newArray(int size) {
            return new ProfileDeeplink[size];
        }
    };

    /**
     * Whether the link carries anything to prefill: a name, a phone number or an email.
     */
    public boolean isValid() {
        // TextUtils.isEmpty treats both null and "" as empty. A link that carries only a password,
        // a promo code or a country code is therefore not valid; for example, a promo code alone
        // gives false. A first name of a single space does count as present.
        return !TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)
                || !TextUtils.isEmpty(phoneNumber) || !TextUtils.isEmpty(email);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getIsoCountryCode() {
        return isoCountryCode;
    }
}
