package via.rider.util.address.builder;

/**
 * Builds the short address the app shows (street and number, or a place name) from a geocoded
 * address.
 */
public interface AddressBuilder {
    String buildAddress(AddressSource source);
}
