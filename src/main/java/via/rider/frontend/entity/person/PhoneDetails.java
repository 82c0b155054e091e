/*
 * Holds three phone-number strings that are read from and written under the same snake_case keys.
 * They are stored exactly as given, with no parsing or cross-check.
 */
package via.rider.frontend.entity.person;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PhoneDetails implements Serializable {
    /**
     * The three values are never compared, so an ISO code and a country calling code that disagree
     * are kept as sent. Any missing key leaves its field null.
     */
    private final String mIsoCountryCode;
    private final String mE164Format;
    private final String mCountryPhoneCode;

    @JsonCreator
    public PhoneDetails(@JsonProperty("iso_country_code") String isoCountryCode,
                        @JsonProperty("e164_format") String e164Format,
                        @JsonProperty("country_phone_code") String countryPhoneCode) {
        mIsoCountryCode = isoCountryCode;
        mE164Format = e164Format;
        mCountryPhoneCode = countryPhoneCode;
    }

    @JsonProperty("iso_country_code")
    public String getISOCountryCode() {
        return mIsoCountryCode;
    }

    @JsonProperty("e164_format")
    public String getE164Format() {
        return mE164Format;
    }

    @JsonProperty("country_phone_code")
    public String getCountryPhoneCode() {
        return mCountryPhoneCode;
    }
}
