/*
 * Thin entry point that builds a GoogleAddressFinder with the given policy and forwards each
 * lookup to it.
 */
package via.rider.util.address.finder;

import android.content.Context;

import via.rider.util.address.finder.base.AddressErrorCallback;
import via.rider.util.address.finder.base.AddressFinder;
import via.rider.util.address.finder.base.AddressResultListener;
import via.rider.util.address.finder.google.GoogleAddressFinder;

public class AddressFinderFacade {

    private final AddressFinder finder;

    public AddressFinderFacade(Context appContext, NewestResultPolicy policy) {
        this.finder = new GoogleAddressFinder(appContext, policy);
    }

    /**
     * Passes false, so the finder always starts a fresh geocode request.
     */
    public void find(AddressRequest addressRequest, AddressResultListener listener, AddressErrorCallback errorCallback) {
        finder.findAddress(addressRequest, listener, errorCallback, false);
    }

    /**
     * isLastResult becomes findAddress's shouldCache argument: when true, the finder's cached
     * result is returned if one exists.
     */
    public void findUsingFlag(AddressRequest addressRequest, AddressResultListener listener, AddressErrorCallback errorCallback, boolean isLastResult) {
        finder.findAddress(addressRequest, listener, errorCallback, isLastResult);
    }
}
