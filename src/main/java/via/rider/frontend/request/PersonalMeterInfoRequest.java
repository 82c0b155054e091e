/*
 * Requests personal meter info for a rider: rider id, credentials, client info and time zone
 * offset go into a PersonalMeterBody, which getCall sends through getPersonalMeterInfo.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.PersonalMeterBody;
import via.rider.frontend.response.PersonalMeterInfoResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class PersonalMeterInfoRequest extends RiderBaseRequest<PersonalMeterInfoResponse, PersonalMeterBody> {

    public PersonalMeterInfoRequest(Long riderId,
                                    AuthCredentials authCredentials,
                                    Long timeZoneOffset,
                                    ClientInfo clientInfo,
                                    ResponseListener<PersonalMeterInfoResponse> responseListener,
                                    ErrorListener errorListener) {

        // The rider id comes first in both lists, but client info moves ahead of the time zone
        // offset when passed to the body, so the two orders must be kept apart when editing.
        super(new PersonalMeterBody(riderId, authCredentials, clientInfo, timeZoneOffset), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<PersonalMeterInfoResponse> getCall() {
        return getViaApi().getPersonalMeterInfo(getRequestBody());
    }
}
