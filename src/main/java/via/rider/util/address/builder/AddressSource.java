package via.rider.util.address.builder;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.List;

import via.rider.frontend.entity.google.GeocodedAddress;
import via.rider.frontend.entity.google.GoogleAddressComponent;

/**
 * A geocoded address as the address builders read it: its components by type, its country and
 * Google's own formatted text.
 */
public class AddressSource {

    private final GeocodedAddress geocodedAddress;

    public AddressSource(GeocodedAddress geocodedAddress) {
        this.geocodedAddress = geocodedAddress;
    }

    /**
     * The long name of the first component of {@code type}, its short name when the long one is
     * empty, null when there is no such component.
     */
    @Nullable
    public String getComponent(String type) {
        List<GoogleAddressComponent> components = geocodedAddress != null ? geocodedAddress.getAddressComponents() : null;
        if (components == null) {
            return null;
        }
        for (GoogleAddressComponent component : components) {
            if (component.getTypes() != null && component.getTypes().contains(type)) {
                return TextUtils.isEmpty(component.getLongName()) ? component.getShortName() : component.getLongName();
            }
        }
        return null;
    }

    /**
     * The ISO code (short name) of the address's country, null when it has none.
     */
    @Nullable
    public String getCountryCode() {
        List<GoogleAddressComponent> components = geocodedAddress != null ? geocodedAddress.getAddressComponents() : null;
        if (components != null) {
            for (GoogleAddressComponent component : components) {
                if (component.getTypes() != null && component.getTypes().contains("country")) {
                    return component.getShortName();
                }
            }
        }
        return null;
    }

    /**
     * Google's formatted address.
     */
    @Nullable
    public String getFormattedAddress() {
        return geocodedAddress != null ? geocodedAddress.getDescription() : null;
    }
}
