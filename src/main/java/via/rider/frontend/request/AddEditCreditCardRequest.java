/*
 * Sends a rider's card data to the addCreditCard endpoint: the constructor folds credentials,
 * rider id, client info, card details and a payment method id into an AddCreditCardBody, and
 * getCall wraps that body in a Retrofit Call.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.request.body.AddCreditCardBody;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class AddEditCreditCardRequest extends RiderBaseRequest<AddEditCreditCardResponse, AddCreditCardBody> {

    public AddEditCreditCardRequest(AuthCredentials authCredentials,
                                    Long riderId,
                                    ClientInfo clientInfo,
                                    PaymentMethodForInit paymentMethodForInit,
                                    Long paymentMethodId,
                                    ResponseListener<AddEditCreditCardResponse> responseListener,
                                    ErrorListener errorListener) {

        // No branch here separates adding from editing: every instance builds an AddCreditCardBody
        // and calls addCreditCard, whatever paymentMethodId holds, including null.
        super(new AddCreditCardBody(authCredentials, riderId, clientInfo, paymentMethodForInit, paymentMethodId), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<AddEditCreditCardResponse> getCall() {
        return getViaApi().addCreditCard(getRequestBody());
    }
}
