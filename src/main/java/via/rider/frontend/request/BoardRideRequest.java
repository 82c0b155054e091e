/*
 * Builds a BoardRideBody from credentials, rider and ride ids, client info and a pickup token, and
 * getCall sends it to the boardRide API method.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.BoardRideBody;
import via.rider.frontend.response.BoardRideResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Reports that the rider boarded the ride.
 */
public class BoardRideRequest extends RiderBaseRequest<BoardRideResponse, BoardRideBody> {

    public BoardRideRequest(AuthCredentials authCredentials,
                            Long riderId,
                            Long rideId,
                            ClientInfo clientInfo,
                            String pickupToken,
                            ResponseListener<BoardRideResponse> responseListener,
                            ErrorListener errorListener) {
        // Only a pickup token is sent here, unlike proposal acceptance, which also carries a
        // dropoff token.
        super(new BoardRideBody(authCredentials, riderId, rideId, clientInfo, pickupToken), responseListener, errorListener);
    }

    /**
     * getCall reads the body back through getRequestBody(), so the call carries the values fixed
     * when the request was built.
     */
    @NonNull
    @Override
    protected Call<BoardRideResponse> getCall() {
        return getViaApi().boardRide(getRequestBody());
    }
}
