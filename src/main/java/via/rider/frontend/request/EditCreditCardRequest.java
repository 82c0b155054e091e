/*
 * Edits a stored payment method. The constructor bundles credentials, rider and client info, the
 * PMId of the method being changed and its new details into an EditCreditCardBody. getCall submits
 * that body through the API's editCreditCard method.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.request.body.EditCreditCardBody;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class EditCreditCardRequest extends RiderBaseRequest<AddEditCreditCardResponse, EditCreditCardBody> {

    public EditCreditCardRequest(AuthCredentials auth, Long riderId, ClientInfo clientInfo, Long PMId,
                                 PaymentMethodForInit paymentMethod, ResponseListener<AddEditCreditCardResponse> responseListener,
                                 ErrorListener errorListener) {
        // Arguments reach the body in the order they arrive; PMId identifies the stored method,
        // and paymentMethod carries the values sent for it.
        super(new EditCreditCardBody(auth, riderId, clientInfo, PMId, paymentMethod), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<AddEditCreditCardResponse> getCall() {
        return getViaApi().editCreditCard(getRequestBody());
    }
}
