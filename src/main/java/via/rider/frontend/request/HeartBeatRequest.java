/*
 * Sends a heartbeat: location observations, ride public id, battery level and a background flag
 * are packed with auth and client info into a HeartBeatBody. The caller's timeout is kept so that
 * getCall can pass it to the heartBeat API method.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import java.util.List;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LocationObservation;
import via.rider.frontend.request.body.HeartBeatBody;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class HeartBeatRequest extends RiderBaseRequest<HeartBeatResponse, HeartBeatBody> {
    /**
     * Set once in the constructor and read on every getCall; its unit is whatever the heartBeat
     * API method expects.
     */
    private long mTimeout;

    public HeartBeatRequest(AuthCredentials auth, Long riderId, List<LocationObservation> locationObservationList, ClientInfo clientInfo,
                            Long ridePublicId, Integer batteryLevel, boolean appInBackground, long timeout,
                            ResponseListener<HeartBeatResponse> responseListener, ErrorListener errorListener) {
        super(new HeartBeatBody(auth, riderId, locationObservationList, clientInfo, ridePublicId, batteryLevel, appInBackground), responseListener, errorListener);
        mTimeout = timeout;
    }

    @NonNull
    @Override
    protected Call<HeartBeatResponse> getCall() {
        return getViaApi().heartBeat(mTimeout, getRequestBody());
    }
}
