/*
 * Looks up city data for a location: the constructor stores a CityBody made from a LatLng, time
 * zone offset, client info and credentials, and getCall sends it through getCity.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.request.body.CityBody;
import via.rider.frontend.response.GetCityResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetCityRequest extends RiderBaseRequest<GetCityResponse, CityBody> {

    public GetCityRequest(LatLng latLng, Long timeZoneOffset, ClientInfo clientInfo,
                          AuthCredentials authCredentials,
                          ResponseListener<GetCityResponse> listener, ErrorListener errorListener) {

        // Unlike most requests here, the location comes first and the credentials last, both in
        // the constructor and in the CityBody call.
        super(new CityBody(latLng, timeZoneOffset, clientInfo, authCredentials), listener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GetCityResponse> getCall() {
        return getViaApi().getCity(getRequestBody());
    }
}
