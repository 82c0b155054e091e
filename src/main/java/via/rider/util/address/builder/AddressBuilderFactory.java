package via.rider.util.address.builder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Picks the address builder for the country of a geocoded address: the house number before the
 * street where that is the custom, after it elsewhere.
 */
public class AddressBuilderFactory {

    private static final Set<String> NUMBER_FIRST_COUNTRIES = new HashSet<>(Arrays.asList(
            "US", "CA", "GB", "IE", "AU", "NZ", "IN", "SG", "MY", "PH", "ZA", "FR", "LU", "JP"));

    public static AddressBuilder getBuilder(AddressSource source) {
        String country = source != null ? source.getCountryCode() : null;
        if (country != null && NUMBER_FIRST_COUNTRIES.contains(country)) {
            return new NumberFirstAddressBuilder();
        }
        return new StreetFirstAddressBuilder();
    }
}
