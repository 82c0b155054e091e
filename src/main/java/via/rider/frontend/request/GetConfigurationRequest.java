/*
 * Fetches configuration settings: the constructor builds a ConfigurationBody from credentials,
 * client info, time zone offset and a list of setting types, and getCall sends it through
 * getConfiguration.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import java.util.List;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.ConfigurationBody;
import via.rider.frontend.response.GetConfigurationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetConfigurationRequest extends RiderBaseRequest<GetConfigurationResponse, ConfigurationBody> {

    public GetConfigurationRequest(AuthCredentials authCredentials, Long timeZoneOffset, ClientInfo clientInfo,
                                   List<String> settingsTypes, ResponseListener<GetConfigurationResponse> responseListener,
                                   ErrorListener errorListener) {

        // ConfigurationBody takes client info before the time zone offset, the reverse of the
        // constructor's parameter order, so that swap has to be kept if either signature changes.
        super(new ConfigurationBody(authCredentials, clientInfo, timeZoneOffset, settingsTypes), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GetConfigurationResponse> getCall() {
        return getViaApi().getConfiguration(getRequestBody());
    }
}
