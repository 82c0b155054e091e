package via.rider.util.address.finder.base;

import via.rider.util.address.finder.AddressResult;

/**
 * A listener to get the Address Result from the AddressFinder, result.
 */
public interface AddressResultListener {



    /**
     * address can be null when the default is delivered for an address type that has no default
     * string.
     */
    public void onResult(AddressResult address);

}
