/*
 * Fetches a public transport timetable from a PublicTransportTimetableBody prepared by the caller.
 * The constructor hands it to the base class as is, and getCall posts it via
 * ViaApi.getPublicTransportTimetable.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.request.body.PublicTransportTimetableBody;
import via.rider.frontend.response.PublicTransportTimetableResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetPublicTransportTimetableRequest extends RiderBaseRequest<PublicTransportTimetableResponse,
        PublicTransportTimetableBody> {

    public GetPublicTransportTimetableRequest(PublicTransportTimetableBody requestBody,
                                              ResponseListener<PublicTransportTimetableResponse> responseListener,
                                              ErrorListener errorListener) {
        // No credentials or client info are attached in this class, so it contributes nothing
        // beyond requestBody.
        super(requestBody, responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<PublicTransportTimetableResponse> getCall() {
        return getViaApi().getPublicTransportTimetable(getRequestBody());
    }
}
