/*
 * Requests cancellation of a ride. Credentials, rider id, ride id, client info and the ride's
 * supplier are packed into a CancelRideBody once, in the constructor. getCall later passes that
 * body to ViaApi.cancelRide to produce the Retrofit Call.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.request.body.CancelRideBody;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class CancelRideRequest extends RiderBaseRequest<CancelRideResponse, CancelRideBody> {

    public CancelRideRequest(AuthCredentials authCredentials,
                             Long riderId,
                             Long rideId,
                             ClientInfo clientInfo,
                             RideSupplier rideSupplier,
                             ResponseListener<CancelRideResponse> responseListener,
                             ErrorListener errorListener) {
        // Unlike the proposal cancel, this body also carries rideSupplier, placed after clientInfo
        // in both signatures.
        super(new CancelRideBody(authCredentials, riderId, rideId, clientInfo, rideSupplier), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<CancelRideResponse> getCall() {
        return getViaApi().cancelRide(getRequestBody());
    }
}
