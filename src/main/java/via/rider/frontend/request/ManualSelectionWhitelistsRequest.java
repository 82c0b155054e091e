/*
 * Fetches the whitelists for a given ManualSelectionWhitelistType: the constructor builds a
 * ManualSelectionWhitelistsBody, and getCall sends it through getManualSelectionWhitelists.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.ManualSelectionWhitelistType;
import via.rider.frontend.request.body.ManualSelectionWhitelistsBody;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class ManualSelectionWhitelistsRequest extends RiderBaseRequest<ManualSelectionWhitelistsResponse, ManualSelectionWhitelistsBody> {

    /**
     * timeZoneOffset is a primitive int here, unlike the Long offsets of other requests in this
     * package, so it can never be null; a caller holding a null Long gets a NullPointerException
     * when unboxing it.
     */
    public ManualSelectionWhitelistsRequest(AuthCredentials authCredentials,
                                            int timeZoneOffset,
                                            Long riderId,
                                            ClientInfo clientInfo,
                                            ManualSelectionWhitelistType whitelistType,
                                            ResponseListener<ManualSelectionWhitelistsResponse> responseListener,
                                            ErrorListener errorListener) {

        // The body receives credentials, client info, offset, whitelist type and finally rider id,
        // an order that differs from the constructor's, so both lists must be kept in step when
        // editing.
        super(new ManualSelectionWhitelistsBody(authCredentials, clientInfo, timeZoneOffset,
                whitelistType, riderId), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<ManualSelectionWhitelistsResponse> getCall() {
        return getViaApi().getManualSelectionWhitelists(getRequestBody());
    }
}
