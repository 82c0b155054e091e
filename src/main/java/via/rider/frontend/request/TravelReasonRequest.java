/*
 * Fetches travel reasons. Unlike the other requests here, the caller builds the TravelReasonBody,
 * and the constructor passes it on unchanged for getCall to send through getTravelReasons.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.request.body.TravelReasonBody;
import via.rider.frontend.response.TravelReasonResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class TravelReasonRequest extends RiderBaseRequest<TravelReasonResponse, TravelReasonBody> {
    public TravelReasonRequest(TravelReasonBody body, ResponseListener<TravelReasonResponse> responseListener, ErrorListener errorListener) {
        // Any checks on the body's content rest with the caller, since none are done here.
        super(body, responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<TravelReasonResponse> getCall() {
        return getViaApi().getTravelReasons(getRequestBody());
    }
}
