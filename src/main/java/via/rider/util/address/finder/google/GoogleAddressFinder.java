/*
 * Geocodes an AddressRequest's query through a Google geocode request and reports the outcome to a
 * listener or an error callback. findAddress checks connectivity, may replay the cached
 * lastResult, cancels any in-flight request and sends a new one. When a response arrives, the base
 * class's shouldIgnoreResult drops stale answers. An OK status is cached and delivered; any other
 * status delivers a per-type default address and a mapped error. pendingRequest and lastResult are
 * shared between calls and the response callbacks.
 */
package via.rider.util.address.finder.google;

import android.content.Context;

import hannover.rider.R;

import via.rider.frontend.entity.google.Status;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.request.google.GoogleGeocodeRequest;
import via.rider.frontend.response.GoogleGeocodeResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.model.AddressEntity;
import via.rider.util.address.finder.AddressRequest;
import via.rider.util.address.finder.AddressResult;
import via.rider.util.address.finder.NewestResultPolicy;
import via.rider.util.address.finder.base.AddressErrorCallback;
import via.rider.util.address.finder.base.AddressFinder;
import via.rider.util.address.finder.base.AddressResultListener;

public class GoogleAddressFinder extends AddressFinder {

    /**
     * Read from resources once in the constructor and sent with each geocode request.
     */
    private final String googleRoadsKey;
    /**
     * Only one request is tracked at a time; both the response callback and the error callback
     * clear it.
     */
    private RiderBaseRequest pendingRequest;
    private AddressResult lastResult;

    public GoogleAddressFinder(Context appContext, NewestResultPolicy policy) {
        super(appContext, policy);
        googleRoadsKey = appContext.getString(R.string.string_google_roads_key);
    }

    @Override
    public void findAddress(AddressRequest addressRequest, AddressResultListener listener, AddressErrorCallback errorCallback, boolean shouldCache) {

        // With no connection, checkConnectivity has already passed the error to a non-null
        // errorCallback, so nothing is sent.
        if (!checkConnectivity(addressRequest, errorCallback)) {
            logger.warning("There's no internet connection" + addressRequest.getCreatedAt());
            return;
        }

        if (shouldCache && lastResult != null) {
            listener.onResult(lastResult);
            return;
        }

        // A new call cancels the previous in-flight request before replacing it.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }

        // Clearing the cache means a shouldCache call made before this response arrives starts its
        // own request.
        lastResult = null;
        pendingRequest = new GoogleGeocodeRequest(addressRequest.getQuery(), googleRoadsKey)
                .createRequest(new ResponseListener<GoogleGeocodeResponse>() {
                    @Override
                    public void onResponse(GoogleGeocodeResponse response) {
                        pendingRequest = null;
                        if (!shouldIgnoreResult(addressRequest)) {
                            Status status = response.getStatus();

                            if (status != null) {
                                AddressEntity addressEntity = response.getAddressEntity();

                                if (addressEntity != null) {
                                    logger.debug("GoogleAddressFinder Result " + status.name() + ": "
                                            + addressEntity.getDefaultAddress());
                                } else {
                                    logger.debug("GoogleAddressFinder Result " + status.name() + ": " + null);
                                }
                            }

                            if (status == Status.OK) {
                                lastResult = new AddressResult(response);

                                listener.onResult(lastResult);
                            } else {
                                // The switch in deliverDefaultAddress needs a type, so a null type
                                // gets only the error callback.
                                if (addressRequest.getAddressType() != null) {
                                    deliverDefaultAddress(getContext(), addressRequest, listener);
                                }

                                if (errorCallback != null) {
                                    errorCallback.onError(GoogleErrorMapper.toError(status));
                                }
                            }
                        }
                    }

                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(APIError error) {
                        pendingRequest = null;
                        if (errorCallback != null) {
                            // Network errors skip the default address: only the error callback is
                            // told, and lastResult stays null.
                            errorCallback.onError(error.fillInStackTrace());
                        }
                    }
                });
        pendingRequest.send();
    }
}
