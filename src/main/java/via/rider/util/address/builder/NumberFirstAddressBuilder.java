package via.rider.util.address.builder;

import android.text.TextUtils;

/**
 * "Number Street" (United States, United Kingdom, Australia, …): the house number, then the
 * street.
 */
class NumberFirstAddressBuilder implements AddressBuilder {

    @Override
    public String buildAddress(AddressSource source) {
        String street = source.getComponent("route");
        String number = source.getComponent("street_number");
        if (!TextUtils.isEmpty(street)) {
            return TextUtils.isEmpty(number) ? street : number + " " + street;
        }
        return StreetFirstAddressBuilder.fallback(source);
    }
}
