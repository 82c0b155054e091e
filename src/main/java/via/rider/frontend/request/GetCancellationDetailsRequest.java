/*
 * Fetches cancellation details for one ride: the constructor puts credentials, rider id, ride id,
 * client info and the ride supplier into a CancellationDetailsBody, and getCall sends that body
 * through getCancellationDetails as a Retrofit Call.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.request.body.CancellationDetailsBody;
import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetCancellationDetailsRequest extends RiderBaseRequest<GetCancellationDetailsResponse, CancellationDetailsBody> {

    public GetCancellationDetailsRequest(AuthCredentials authCredentials,
                                         Long riderId,
                                         Long rideId,
                                         ClientInfo clientInfo,
                                         RideSupplier rideSupplier,
                                         ResponseListener<GetCancellationDetailsResponse> responseListener,
                                         ErrorListener errorListener) {

        // Arguments reach the body in constructor order, with the RideSupplier last; rider and
        // ride ids are boxed Longs, so a null in either is passed on as is.
        super(new CancellationDetailsBody(authCredentials, riderId, rideId, clientInfo, rideSupplier), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GetCancellationDetailsResponse> getCall() {
        return getViaApi().getCancellationDetails(getRequestBody());
    }
}
