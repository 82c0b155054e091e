package via.rider.util;

import android.content.Context;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import via.rider.configurations.Country;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * The countries the phone code picker offers: every region the phone number library knows, by
 * name in the rider's language.
 */
public class CountryUtils {

    public static List<Country> getCountries(Context context) {
        List<Country> countries = new ArrayList<>();
        for (String region : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            Country country = PhoneNumberUtils.getCountryByIso(context, region);
            if (country != null) {
                countries.add(country);
            }
        }
        Collator collator = Collator.getInstance();
        Collections.sort(countries, (first, second) -> collator.compare(first.getName(), second.getName()));
        return countries;
    }
}
