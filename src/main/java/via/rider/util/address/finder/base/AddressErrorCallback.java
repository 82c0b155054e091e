package via.rider.util.address.finder.base;

/**
 * A callback that should be called when there was an error fetching the address.
 */
public interface AddressErrorCallback {
    /**
     * e is a RuntimeException when the network is down or the status is not OK. On transport
     * failures it is the APIError.
     */
    void onError(Throwable e);
}
