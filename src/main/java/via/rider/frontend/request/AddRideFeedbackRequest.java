/*
 * Submits a rider's feedback on a ride: the constructor wraps credentials, rider id, the
 * RideFeedback and client info in an AddRideFeedbackBody, and getCall passes that body to the
 * addRideFeedback API method as a Retrofit Call.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.RideFeedback;
import via.rider.frontend.request.body.AddRideFeedbackBody;
import via.rider.frontend.response.AddRideFeedbackResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class AddRideFeedbackRequest extends RiderBaseRequest<AddRideFeedbackResponse, AddRideFeedbackBody> {

    public AddRideFeedbackRequest(AuthCredentials authCredentials,
                                  Long riderId,
                                  RideFeedback rideFeedback,
                                  ClientInfo clientInfo,
                                  ResponseListener<AddRideFeedbackResponse> responseListener,
                                  ErrorListener errorListener) {

        // The listeners go straight to the superclass along with the body, which getCall later
        // reads back through getRequestBody().
        super(new AddRideFeedbackBody(authCredentials, riderId, rideFeedback, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<AddRideFeedbackResponse> getCall() {
        return getViaApi().addRideFeedback(getRequestBody());
    }
}
