/*
 * Rider details that Jackson carries to and from JSON: name, contact details, password, a payment
 * method, city, promo code, captcha, external login details and agreement strings. Only the
 * payment method can change after construction, through setPaymentMethodForInit, which maps to the
 * same payment_method key as its getter.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;

public class RiderInfo implements Serializable {
    private final PersonName mPersonName;
    private final ContactDetails mContactDetails;
    /**
     * Held as a plain String for the whole life of the object and written out under password
     * whenever the object is serialized.
     */
    private final String mPassword;
    /**
     * The only mutable field; the constructor may receive null here, and setPaymentMethodForInit
     * can fill it later.
     */
    private PaymentMethodForInit mPaymentMethodForInit;
    /**
     * A boxed Long, so a missing city_id stays null instead of 0.
     */
    private final Long mCityId;
    private final String mPromoCode;
    private final String mCaptcha;
    private final ExternalLoginDetails mExternalLoginDetails;
    /**
     * Agreement entries as plain strings, stored as the list passed in; null when the key is
     * missing.
     */
    private final List<String> mAgreements;

    @JsonCreator
    public RiderInfo(@JsonProperty("name") PersonName personName,
                     @JsonProperty("contact_details") ContactDetails contactDetails,
                     @JsonProperty("password") String password,
                     @JsonProperty("payment_method") PaymentMethodForInit paymentMethodForInit,
                     @JsonProperty("city_id") Long cityId,
                     @JsonProperty("promo_code") String promoCode,
                     @JsonProperty("captcha") String captcha,
                     @JsonProperty("external_login_details") ExternalLoginDetails externalLoginDetails,
                     @JsonProperty("agreements") List<String> agreements) {
        mPersonName = personName;
        mContactDetails = contactDetails;
        mPassword = password;
        mPaymentMethodForInit = paymentMethodForInit;
        mCityId = cityId;
        mPromoCode = promoCode;
        mCaptcha = captcha;
        mExternalLoginDetails = externalLoginDetails;
        mAgreements = agreements;
    }

    @JsonProperty("name")
    public PersonName getPersonName() {
        return mPersonName;
    }

    @JsonProperty("contact_details")
    public ContactDetails getContactDetails() {
        return mContactDetails;
    }

    @JsonProperty("password")
    public String getPassword() {
        return mPassword;
    }

    /**
     * The JSON key is payment_method while the Java name ends in ForInit; the annotation, not the
     * method name, sets the key.
     */
    @JsonProperty("payment_method")
    public PaymentMethodForInit getPaymentMethodForInit() {
        return mPaymentMethodForInit;
    }

    @JsonProperty("payment_method")
    public void setPaymentMethodForInit(PaymentMethodForInit paymentMethodForInit) {
        mPaymentMethodForInit = paymentMethodForInit;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("promo_code")
    public String getPromoCode() {
        return mPromoCode;
    }

    @JsonProperty("captcha")
    public String getCaptcha() {
        return mCaptcha;
    }

    @JsonProperty("external_login_details")
    public ExternalLoginDetails getExternalLoginDetails() {
        return mExternalLoginDetails;
    }

    @JsonProperty("agreements")
    public List<String> getAgreements() {
        return mAgreements;
    }
}
