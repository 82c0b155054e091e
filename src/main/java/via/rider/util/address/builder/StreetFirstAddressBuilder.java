package via.rider.util.address.builder;

import android.text.TextUtils;

/**
 * "Street Number" (most of Europe, Latin America): the street, then the house number.
 * Without a street the place's name, then its locality, then Google's formatted text.
 */
class StreetFirstAddressBuilder implements AddressBuilder {

    @Override
    public String buildAddress(AddressSource source) {
        String street = source.getComponent("route");
        String number = source.getComponent("street_number");
        if (!TextUtils.isEmpty(street)) {
            return TextUtils.isEmpty(number) ? street : street + " " + number;
        }
        return fallback(source);
    }

    static String fallback(AddressSource source) {
        String place = source.getComponent("point_of_interest");
        if (TextUtils.isEmpty(place)) {
            place = source.getComponent("premise");
        }
        if (TextUtils.isEmpty(place)) {
            place = source.getComponent("locality");
        }
        if (TextUtils.isEmpty(place)) {
            place = source.getFormattedAddress();
        }
        return place == null ? "" : place;
    }
}
