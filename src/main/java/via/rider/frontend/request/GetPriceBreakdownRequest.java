/*
 * Fetches the price breakdown of one ride. Credentials, rider id, client info and ride id go into
 * a PriceBreakdownBody, which getCall submits via ViaApi.getPriceBreakdown.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.PriceBreakdownBody;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetPriceBreakdownRequest extends RiderBaseRequest<PriceBreakdownResponse, PriceBreakdownBody> {

    public GetPriceBreakdownRequest(AuthCredentials authCredentials,
                                    Long riderId,
                                    ClientInfo clientInfo,
                                    Long rideId,
                                    ResponseListener<PriceBreakdownResponse> responseListener,
                                    ErrorListener errorListener) {
        // riderId and rideId are both Long. The body expects riderId second and rideId last, and a
        // swap would compile silently.
        super(new PriceBreakdownBody(authCredentials, riderId, clientInfo, rideId), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<PriceBreakdownResponse> getCall() {
        return getViaApi().getPriceBreakdown(getRequestBody());
    }
}
