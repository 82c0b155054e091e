/*
 * Builds a PassengerCountEstimateBody from a passenger count, destination geofence id,
 * credentials, time zone offset, client info and a list of plus-one types, and getCall sends it
 * through estimatePassengerCountChange.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import java.util.List;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.request.body.PassengerCountEstimateBody;
import via.rider.frontend.response.PassengerCountChangeEstimateResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Request an estimate for a passenger count change.
 */
public class PassengerCountChangeEstimateRequest extends RiderBaseRequest<PassengerCountChangeEstimateResponse, PassengerCountEstimateBody> {

    /**
     * numberOfPassengers is a primitive int and so always has a value, while the geofence id and
     * offset are Longs that may be null; only one count is sent, unlike the update request, which
     * sends both the old and the new count.
     */
    public PassengerCountChangeEstimateRequest(int numberOfPassengers, Long destinationGeofenceId, AuthCredentials credentials,
                                               Long timeZoneOffset, ClientInfo clientInfo, List<PlusOneType> plusOneType,
                                               ResponseListener<PassengerCountChangeEstimateResponse> responseListener,
                                               ErrorListener errorListener) {

        super(new PassengerCountEstimateBody(numberOfPassengers, destinationGeofenceId, credentials, timeZoneOffset, clientInfo, plusOneType),
                responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<PassengerCountChangeEstimateResponse> getCall() {
        return getViaApi().estimatePassengerCountChange(getRequestBody());
    }
}
