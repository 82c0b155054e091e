/*
 * Builds a PostRideDataBody from credentials, ride id, time zone offset and client info, and
 * getCall sends it through getPostRideData.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.PostRideDataBody;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Requests the post-ride data of a ride.
 */
public class PostRideDataRequest extends RiderBaseRequest<PostRideDataResponse, PostRideDataBody> {

    public PostRideDataRequest(AuthCredentials authCredentials,
                               Long timeZoneOffset,
                               ClientInfo clientInfo,
                               Long rideId,
                               ResponseListener<PostRideDataResponse> responseListener,
                               ErrorListener errorListener) {
        // The ride id is the fourth constructor parameter but the second argument of
        // PostRideDataBody; since it and the offset are both Long, swapping them by mistake would
        // still compile.
        super(new PostRideDataBody(authCredentials, rideId, timeZoneOffset, clientInfo), responseListener, errorListener);
    }

    /**
     * getCall returns the Call without running it; its response type is fixed by the class's
     * generic arguments.
     */
    @NonNull
    @Override
    protected Call<PostRideDataResponse> getCall() {
        return getViaApi().getPostRideData(getRequestBody());
    }
}
