package via.rider.util.address;

import android.location.Address;

/**
 * Formats Android Address objects and strips known region suffixes from address strings.
 */
public class AddressUtils {

    public static String formatAddress(Address address) {
        String formattedAddress = address.getAddressLine(0);
        for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
            formattedAddress = formattedAddress + ", " + address.getAddressLine(i);
        }

        if (address.getCountryName() != null && !address.getCountryName().isEmpty()) {
            formattedAddress = formattedAddress + ", " + address.getCountryName();
        }

        return formattedAddress;
    }

    public static String getThoroughfare(Address address) {
        return address.getThoroughfare();
    }

    /**
     * Remove extra text from the end of the address: the "United States", "New York, US" and
     * "Illinois, US" suffixes (with an optional postal code) and a trailing comma.
     *
     * @param address Input address with potential suffix
     * @return the cleaned address
     */

    public static String removeRegionSuffix(String address) {
        // A leading space is required, then any postal code of 5 to 7 digits. For example, "12
        // Main St 10001, New York, US" becomes "12 Main St".
        String cleaned = address.replaceAll(" (([0-9]{5,7})*, United States)", "");
        cleaned = cleaned.replaceAll(" (([0-9]{5,7})*, New York, US)", "");
        cleaned = cleaned.replaceAll(" (([0-9]{5,7})*, Illinois, US)", "");

        // The test runs on the trimmed text but the cut is at the last comma, so whitespace after
        // that comma is dropped as well.
        if (cleaned.trim().endsWith(",")) cleaned = cleaned.substring(0, cleaned.lastIndexOf(","));

        return cleaned;
    }

}
