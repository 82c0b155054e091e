/*
 * Fetches a point-of-interest list using a PoiRequestBody built by the caller. The constructor
 * passes it through untouched, and getCall submits it via ViaApi.getPoiList.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.request.body.PoiRequestBody;
import via.rider.frontend.response.GetPoiResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetPoiListRequest extends RiderBaseRequest<GetPoiResponse, PoiRequestBody> {

    public GetPoiListRequest(PoiRequestBody poiRequestBody,
                             ResponseListener<GetPoiResponse> responseListener,
                             ErrorListener errorListener) {
        // Nothing is added to the body here, so whatever the caller put in poiRequestBody is all
        // this class supplies.
        super(poiRequestBody, responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GetPoiResponse> getCall() {
        return getViaApi().getPoiList(getRequestBody());
    }
}
