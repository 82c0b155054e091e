package via.rider.util.address.finder;

import via.rider.model.AddressType;

/**
 * This interface is used to get the appropriate address label.
 */
public interface AddressLabeler {

    /**
     * Get the label for the specified address type
     *
     * @param addressType AddressType for which to get the label
     * @return String formatted String with the address for the specified type.
     */
    String labelFor(AddressType addressType);

}
