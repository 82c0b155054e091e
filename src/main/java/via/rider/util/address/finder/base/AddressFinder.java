package via.rider.util.address.finder.base;

import android.content.Context;

import hannover.rider.R;

import java.util.HashMap;

import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.model.AddressType;
import via.rider.util.MapUtils;
import via.rider.util.address.finder.AddressRequest;
import via.rider.util.address.finder.AddressResult;
import via.rider.util.address.finder.NewestResultPolicy;

/**
 * Base class for address finders. It keeps, per address type, the creation time of the latest
 * recorded request.
 */
public abstract class AddressFinder {

    protected static final ViaLogger logger = ViaLogger.getLogger(AddressFinder.class);
    /**
     * Only accessed through the synchronized helpers. Maps each address type to a createdAt value
     * in milliseconds.
     */
    private HashMap<AddressType, Long> lastResultTimes = new HashMap<>();

    private final NewestResultPolicy policy;
    private final Context appContext;

    public AddressFinder(Context appContext, NewestResultPolicy policy) {
        // Keeps the application context, so a finder does not hold an Activity alive.
        this.appContext = appContext.getApplicationContext();
        this.policy = policy;
    }

    /**
     * Start a request to find the address.
     *
     * @param addressRequest can be any AddressType. This will be used to deliver appropriate default
     *                       values to the client in case there was an error getting the address
     * @param listener       to use for getting the result
     * @param errorCallback  to use for errors fetching the address
     * @param shouldCache    if true - the last fetched result is returned when one exists, instead of
     *                       starting a new request.
     */
    public abstract void findAddress(AddressRequest addressRequest, AddressResultListener listener, AddressErrorCallback errorCallback, boolean shouldCache);


    private synchronized long getLastResultTime(AddressType addressType) {
        // Returns 0 for a type with nothing recorded, so the first response of each type is never
        // dropped.
        return MapUtils.getOrDefault(lastResultTimes, addressType, 0L);
    }

    private synchronized void recordResult(AddressRequest address) {
        lastResultTimes.put(address.getAddressType(), address.getCreatedAt());
    }

    /**
     * Only FAVORITE, PICKUP, DROPOFF and PRESCHEDULED_DROPOFF get a default. For any other type
     * the listener still receives null. A null type throws in the switch, so callers check for it
     * first.
     */
    protected void deliverDefaultAddress(Context context, AddressRequest addressRequest, AddressResultListener listener) {
        AddressResult addressResult = null;
        String defaultAddress;

        switch (addressRequest.getAddressType()) {

            case FAVORITE:
                defaultAddress = context.getString(R.string.favorites_marker_location);
                addressResult = new AddressResult(defaultAddress);
                break;

            case PICKUP:
                defaultAddress = context.getString(R.string.pickup_default_address);
                addressResult = new AddressResult(defaultAddress);
                break;

            case DROPOFF:
            case PRESCHEDULED_DROPOFF:
                defaultAddress = context.getString(R.string.dropoff_default_address);
                addressResult = new AddressResult(defaultAddress);
                break;
        }

        listener.onResult(addressResult);
    }

    protected Context getContext() {
        return appContext;
    }

    protected boolean checkConnectivity(AddressRequest addressRequest, AddressErrorCallback errorCallback) {
        boolean connected = ConnectivityUtils.isConnected(appContext);
        // With no callback, the only sign of a missing network is the false return.
        if (!connected && errorCallback != null) {
            errorCallback.onError(new RuntimeException("Network is unavailable"));
        }
        return connected;
    }

    /**
     * Example: request A is created at 1000 and B at 2000, both of the same type. B answers first
     * and records 2000. A's response then has 1000 < 2000 and is dropped, recording nothing.
     * Equal times are kept.
     * The read and the record are separate synchronized calls.
     */
    protected boolean shouldIgnoreResult(AddressRequest addressRequest) {

        if (policy.getNewestOnly()) {
            long lastResultTime = getLastResultTime(addressRequest.getAddressType());
            if (addressRequest.getCreatedAt() < lastResultTime) {
                logger.debug("shouldIgnoreResult: Dropping AddressFinder result that was requested at " + addressRequest.getCreatedAt());
                return true;
            }
            recordResult(addressRequest);
        }

        logger.debug("shouldIgnoreResult: AddressFinder should use the newest result");
        return false;

    }


}
