/*
 * Asks the server whether a prospective new account is valid. No AuthCredentials are taken;
 * instead the body is built from contact details, password, name, client info, phone id, external
 * login details, the personal-phone flag, a list of phone numbers and a captcha. getCall submits
 * that body via ViaApi.checkNewAccountValid.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import java.util.List;

import retrofit2.Call;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.ExternalLoginDetails;
import via.rider.frontend.request.body.CheckNewAccountValidBody;
import via.rider.frontend.response.CheckNewAccountValidResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class CheckNewAccountValidRequest extends RiderBaseRequest<CheckNewAccountValidResponse, CheckNewAccountValidBody> {

    /**
     * captcha is the last constructor parameter, after errorListener, but the body takes it right
     * after phoneNumbers. isPersonalPhone is a primitive, so a value is always supplied and it is
     * never null.
     */
    public CheckNewAccountValidRequest(ContactDetails contactDetails,
                                        String password,
                                        PersonName name,
                                        ClientInfo clientInfo,
                                        Long phoneId,
                                        ExternalLoginDetails externalLoginDetails,
                                        boolean isPersonalPhone,
                                        List<String> phoneNumbers,
                                        ResponseListener<CheckNewAccountValidResponse> responseListener,
                                        ErrorListener errorListener, String captcha) {
        super(new CheckNewAccountValidBody(contactDetails, password, name, clientInfo, phoneId,
                externalLoginDetails, isPersonalPhone, phoneNumbers, captcha), responseListener,
                errorListener);
    }

    @NonNull
    @Override
    protected Call<CheckNewAccountValidResponse> getCall() {
        return getViaApi().checkNewAccountValid(getRequestBody());
    }
}
