/*
 * Fetches feedback details. Credentials, rider id, phone number, client info and feedback id are
 * packed into a RideFeedbackDetailsBody, and getCall submits it via ViaApi.getRideFeedbackDetails.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.RideFeedbackDetailsBody;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetRideFeedbackDetailsRequest extends RiderBaseRequest<RideFeedbackDetailsResponse, RideFeedbackDetailsBody> {

    public GetRideFeedbackDetailsRequest(AuthCredentials authCredentials,
                                         Long riderId,
                                         String phoneNumber,
                                         ClientInfo clientInfo,
                                         Long feedbackId,
                                         ResponseListener<RideFeedbackDetailsResponse> responseListener,
                                         ErrorListener errorListener) {
        // The body takes phoneNumber between riderId and clientInfo, matching this constructor.
        // riderId and feedbackId are both Long, so swapping them would compile and query the wrong
        // record.
        super(new RideFeedbackDetailsBody(authCredentials, riderId, phoneNumber, clientInfo, feedbackId), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<RideFeedbackDetailsResponse> getCall() {
        return getViaApi().getRideFeedbackDetails(getRequestBody());
    }
}
