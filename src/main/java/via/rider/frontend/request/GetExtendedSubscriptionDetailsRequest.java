/*
 * Sends a caller-built ExtendedSubscriptionBody to getExtendedSubscriptionDetails; unlike most
 * requests here it does not assemble the body itself, so whatever the body holds is decided wholly
 * by the caller.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.request.body.ExtendedSubscriptionBody;
import via.rider.frontend.response.GetExtendedSubscriptionDetailsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetExtendedSubscriptionDetailsRequest extends RiderBaseRequest<GetExtendedSubscriptionDetailsResponse, ExtendedSubscriptionBody> {

    public GetExtendedSubscriptionDetailsRequest(ExtendedSubscriptionBody extendedSubscriptionBody,
                                                 ResponseListener<GetExtendedSubscriptionDetailsResponse> responseListener,
                                                 ErrorListener errorListener) {

        // The body object is handed to the superclass as is; this class makes no copy of it.
        super(extendedSubscriptionBody, responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GetExtendedSubscriptionDetailsResponse> getCall() {
        return getViaApi().getExtendedSubscriptionDetails(getRequestBody());
    }
}
