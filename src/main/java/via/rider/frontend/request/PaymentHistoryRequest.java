/*
 * Requests payment history: the constructor builds a PaymentHistoryBody from credentials, client
 * info, an amount, an int registrationSkip and the rider id, and getCall sends it through
 * getPaymentHistory.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.PaymentHistoryBody;
import via.rider.frontend.response.PaymentHistoryResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class PaymentHistoryRequest extends RiderBaseRequest<PaymentHistoryResponse, PaymentHistoryBody> {

    public PaymentHistoryRequest(AuthCredentials authCredentials,
                                 double amount,
                                 int registrationSkip,
                                 Long riderId,
                                 ClientInfo clientInfo,
                                 ResponseListener<PaymentHistoryResponse> responseListener,
                                 ErrorListener errorListener) {

        // The body gets client info second and the rider id last, unlike the constructor order;
        // amount is a double and registrationSkip an int, so neither can be null.
        super(new PaymentHistoryBody(authCredentials, clientInfo, amount, registrationSkip, riderId), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<PaymentHistoryResponse> getCall() {
        return getViaApi().getPaymentHistory(getRequestBody());

    }
}
