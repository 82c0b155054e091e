/*
 * Changes the passenger count of an existing ride: the constructor puts the old and new counts,
 * ride id, credentials, time zone offset, client info and plus-one types into a
 * PassengerCountUpdateBody, and getCall sends it through updatePassengerCountChange.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import java.util.List;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.request.body.PassengerCountUpdateBody;
import via.rider.frontend.response.PassengerCountChangeUpdateResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Request a passenger number update for a ride.
 */
public class PassengerCountChangeUpdateRequest extends RiderBaseRequest<PassengerCountChangeUpdateResponse, PassengerCountUpdateBody> {

    /**
     * Both counts are primitive ints and cannot be null; they are forwarded unchecked and in
     * order, so old 2 and new 3 reach the body as 2 then 3, and swapping them would still compile
     * because both are int.
     */
    public PassengerCountChangeUpdateRequest(int oldNumberOfPassengers, int newNumberOfPassengers, Long rideId,
                                             AuthCredentials authCredentials, Long timeZoneOffset, ClientInfo clientInfo,
                                             List<PlusOneType> plusOneType,
                                             ResponseListener<PassengerCountChangeUpdateResponse> responseListener, ErrorListener errorListener) {

        super(new PassengerCountUpdateBody(oldNumberOfPassengers, newNumberOfPassengers, rideId, authCredentials,
                timeZoneOffset, clientInfo, plusOneType), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<PassengerCountChangeUpdateResponse> getCall() {
        return getViaApi().updatePassengerCountChange(getRequestBody());
    }
}
