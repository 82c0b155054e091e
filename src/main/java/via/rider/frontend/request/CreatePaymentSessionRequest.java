/*
 * Creates a payment session from a body the caller has already assembled. The constructor passes
 * it straight to the base class without adding credentials or client info, and getCall submits it
 * via ViaApi.createPaymentSession.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.request.body.PaymentClientDataRequestBody;
import via.rider.frontend.response.PaymentSessionResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class CreatePaymentSessionRequest extends RiderBaseRequest<PaymentSessionResponse, PaymentClientDataRequestBody> {

    public CreatePaymentSessionRequest(PaymentClientDataRequestBody paymentCreationBeExtraData,
                                       ResponseListener<PaymentSessionResponse> responseListener,
                                       ErrorListener errorListener) {
        // Nothing is added in this class, so whatever fields the session needs must already be in
        // paymentCreationBeExtraData.
        super(paymentCreationBeExtraData, responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<PaymentSessionResponse> getCall() {
        return getViaApi().createPaymentSession(getRequestBody());
    }
}
