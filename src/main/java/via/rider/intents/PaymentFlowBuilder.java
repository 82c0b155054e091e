/*
 * Turns a set of chained settings into an explicit Intent for WebVerificationActivity. build()
 * first copies the server's page data (URL, title, success redirect, web view type and the domains
 * allowed to run JavaScript) into the activity's own extras. It then adds this class's payment
 * extras under its own keys. setActivity and setWebVerificationResponse must be called before
 * build(). Any setter that is skipped leaves its field at null or false, and that value is put
 * into the intent as it is.
 */
package via.rider.intents;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.activities.WebVerificationActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.response.WebVerificationResponse;

/**
 * Builds the intent of the web payment flow: the payment page the server returned for a
 * WebVerificationRequest (add or edit a payment method, pay for credit, sign-up billing), shown by
 * WebVerificationActivity in its payment mode. The starting screen registers its
 * SearchResultListener with PaymentMethodManager first; the page's result (payment method nonce and
 * type, or a cancel) reaches that listener.
 */
public class PaymentFlowBuilder {

    /**
     * Keys under which build() stores the payment values; a reader must use these same constants.
     * EXTRA_PAYMENT_FLOW is put as true by every build().
     */
    public static final String EXTRA_PAYMENT_FLOW = "via.rider.intents.PaymentFlowBuilder.EXTRA_PAYMENT_FLOW";
    public static final String EXTRA_PERSONA_ID = "via.rider.intents.PaymentFlowBuilder.EXTRA_PERSONA_ID";
    public static final String EXTRA_ACCESS_FROM_SCREEN = "via.rider.intents.PaymentFlowBuilder.EXTRA_ACCESS_FROM_SCREEN";
    public static final String EXTRA_ACCESS_FROM_SCREEN_NAME = "via.rider.intents.PaymentFlowBuilder.EXTRA_ACCESS_FROM_SCREEN_NAME";
    public static final String EXTRA_CARD_TO_EDIT = "via.rider.intents.PaymentFlowBuilder.EXTRA_CARD_TO_EDIT";
    public static final String EXTRA_BILLING_TYPE = "via.rider.intents.PaymentFlowBuilder.EXTRA_BILLING_TYPE";
    public static final String EXTRA_RIDER_INFO = "via.rider.intents.PaymentFlowBuilder.EXTRA_RIDER_INFO";
    public static final String EXTRA_SIGN_UP_FLOW = "via.rider.intents.PaymentFlowBuilder.EXTRA_SIGN_UP_FLOW";
    public static final String EXTRA_ADD_PAYMENT_ONLY = "via.rider.intents.PaymentFlowBuilder.EXTRA_ADD_PAYMENT_ONLY";

    /**
     * Serves only as the package context of the explicit intent, so any Context works, not just an
     * Activity.
     */
    private Context activity;
    private WebVerificationResponse webVerificationResponse;
    /**
     * Passed as a Long object, so Intent.putExtra picks its Serializable overload. It must be read
     * back as a Serializable, not with getLongExtra, and an unset id arrives as null.
     */
    private Long personaId;
    private AccessFromScreenEnum accessFromScreen;
    private String accessFromScreenName;
    private PaymentMethodDetails cardToEdit;
    private BillingType billingType;
    private RiderInfo riderInfo;
    /**
     * Both flags default to false, so a builder that never sets them sends false.
     */
    private boolean signUpFlow;
    private boolean addPaymentOnly;

    /**
     * Every setter overwrites the earlier value and returns this for chaining. A builder can be
     * changed and built again; each build() returns a new Intent that holds the current values.
     */
    public PaymentFlowBuilder setActivity(@NonNull Context activity) {
        this.activity = activity;
        return this;
    }

    public PaymentFlowBuilder setWebVerificationResponse(@NonNull WebVerificationResponse webVerificationResponse) {
        this.webVerificationResponse = webVerificationResponse;
        return this;
    }

    public PaymentFlowBuilder setPersonaId(@Nullable Long personaId) {
        this.personaId = personaId;
        return this;
    }

    public PaymentFlowBuilder setAccessFromScreen(@Nullable AccessFromScreenEnum accessFromScreen) {
        this.accessFromScreen = accessFromScreen;
        return this;
    }

    public PaymentFlowBuilder setAccessFromScreenName(@Nullable String accessFromScreenName) {
        this.accessFromScreenName = accessFromScreenName;
        return this;
    }

    public PaymentFlowBuilder setCardToEdit(@Nullable PaymentMethodDetails cardToEdit) {
        this.cardToEdit = cardToEdit;
        return this;
    }

    public PaymentFlowBuilder setBillingType(@Nullable BillingType billingType) {
        this.billingType = billingType;
        return this;
    }

    public PaymentFlowBuilder setRiderInfo(@Nullable RiderInfo riderInfo) {
        this.riderInfo = riderInfo;
        return this;
    }

    public PaymentFlowBuilder setSignUpFlow(boolean signUpFlow) {
        this.signUpFlow = signUpFlow;
        return this;
    }

    public PaymentFlowBuilder setAddPaymentOnly(boolean addPaymentOnly) {
        this.addPaymentOnly = addPaymentOnly;
        return this;
    }

    /**
     * The activity and the web verification response must have been set.
     */
    @NonNull
    public Intent build() {
        Intent intent = new Intent(activity, WebVerificationActivity.class);
        // Dereferences webVerificationResponse, so build() throws a NullPointerException if
        // setWebVerificationResponse was never called.
        intent.putExtra(WebVerificationActivity.EXTRA_URL_TO_LOAD, webVerificationResponse.getUrl());
        intent.putExtra(WebVerificationActivity.EXTRA_ACTIVITY_TITLE, webVerificationResponse.getTitle());
        intent.putExtra(WebVerificationActivity.EXTRA_REDIRECT_URL, webVerificationResponse.getSuccessRedirectUrl());
        intent.putExtra(WebVerificationActivity.EXTRA_WEBVIEW_TYPE, webVerificationResponse.getWebViewType());
        // putStringArrayListExtra takes an ArrayList<String>, which is the type the response hands
        // over for the allowed domains.
        intent.putStringArrayListExtra(WebVerificationActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS,
                webVerificationResponse.getJavaScriptAllowedDomains());
        // Set with no condition, so every intent this builder makes is marked as a payment flow.
        intent.putExtra(EXTRA_PAYMENT_FLOW, true);
        intent.putExtra(EXTRA_PERSONA_ID, personaId);
        // An enum value is Serializable, so it is stored through the Serializable overload; null
        // stays null.
        intent.putExtra(EXTRA_ACCESS_FROM_SCREEN, accessFromScreen);
        intent.putExtra(EXTRA_ACCESS_FROM_SCREEN_NAME, accessFromScreenName);
        intent.putExtra(EXTRA_CARD_TO_EDIT, cardToEdit);
        intent.putExtra(EXTRA_BILLING_TYPE, billingType);
        intent.putExtra(EXTRA_RIDER_INFO, riderInfo);
        // Primitive booleans, read back with a default when the key is absent.
        intent.putExtra(EXTRA_SIGN_UP_FLOW, signUpFlow);
        intent.putExtra(EXTRA_ADD_PAYMENT_ONLY, addPaymentOnly);
        return intent;
    }
}
