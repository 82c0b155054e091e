/*
 * Fetches web verification details: each of the two constructors builds a WebVerificationBody, and
 * getCall sends it through getWebVerificationDetails.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.purchase.CreditPurchaseInfo;
import via.rider.frontend.request.body.WebVerificationBody;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class WebVerificationRequest extends RiderBaseRequest<WebVerificationResponse, WebVerificationBody> {

    /**
     * The error listener comes before the response listener here, the reverse of the other
     * requests in this package; super still receives the response listener first, and the body
     * gets first name, country, phone, email and purchase info.
     */
    public WebVerificationRequest(ClientInfo clientInfo, String firstName, Long countryId,
                                  String phoneNumber, String email, CreditPurchaseInfo purchaseInfo,
                                  ErrorListener errorListener, ResponseListener<WebVerificationResponse> listener) {
        super(new WebVerificationBody(clientInfo, firstName, countryId, phoneNumber, email, purchaseInfo), listener, errorListener);
    }

    @NonNull
    @Override
    protected Call<WebVerificationResponse> getCall() {
        return getViaApi().getWebVerificationDetails(getRequestBody());
    }

    // firstName is not passed on to the body
    public WebVerificationRequest(ClientInfo clientInfo, Long countryId, String phoneNumber, String firstName,
                                  String email, ErrorListener errorListener,
                                  ResponseListener<WebVerificationResponse> listener) {
        // This overload uses the four-argument WebVerificationBody constructor, so no purchase
        // info is sent; the two overloads differ in parameter count, so calls cannot become
        // ambiguous.
        super(new WebVerificationBody(clientInfo, countryId, phoneNumber, email), listener, errorListener);
    }
}
