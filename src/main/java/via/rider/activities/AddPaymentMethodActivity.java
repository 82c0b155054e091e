/*
 * Loads the payment methods offered, lets the rider pick and fill one in, and turns that choice
 * into an account. onCreate requests the methods without credentials, and onPaymentMethodsLoaded
 * either shows an error dialog or shows the list. Each selection (onPaymentMethodSelected) ties
 * the save button's enabled state to the card form's validity, to a non-empty voucher code, or
 * enables it outright. onSaveBilling converts selectedPaymentMethod into a PaymentMethodForInit
 * and stores it in the intent's RiderInfo. It then waits for a location and sends
 * CreateAccountRequest; on success the response goes to SignupViewModel and the map opens. Both
 * failure paths go through onFailed, which hides progress and makes save clickable again.
 */
package via.rider.activities;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import hannover.rider.R;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import via.rider.components.payment.VoucherInputView;
import via.rider.components.payment.addpaymentmethod.AddPaymentMethodListener;
import via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView;
import via.rider.components.payment.creditcard.CreditCardFormData;
import via.rider.components.payment.creditcard.CreditCardView;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.model.viewModel.SignupViewModel;
import via.rider.util.DialogUtils;
import via.rider.util.LocationProvider;
import via.rider.util.LocationUtils2;

/**
 * The payment step of sign-up for a rider who has no account yet (SignUpActivity and EnterVerificationCodeActivity open
 * it with the sign-up bundle when the city's billing type asks for a payment method): the rider picks one of the
 * methods offered and fills it in, the account is created with it (RiderInfo's payment_method), and the map opens as
 * after a sign-up without billing.
 */
public class AddPaymentMethodActivity extends BasePaymentActivity implements AddPaymentMethodListener {

    /**
     * This logger records payment-method failures and is also handed to SignupViewModel.
     */
    private static final ViaLogger logger = ViaLogger.getLogger(AddPaymentMethodActivity.class);

    private AvailablePaymentMethodsView availablePaymentMethodsView;
    private RelativeLayout progressLayout;
    /**
     * This field is set only when a method becomes active. Deactivating a method leaves it
     * unchanged and disables save instead.
     */
    private PaymentMethodInfo selectedPaymentMethod;

    /**
     * One listener instance is reused for every card selection. Each edit re-enables save only
     * when the whole form is valid.
     */
    private final CreditCardView.CardListener cardInputListener = new CreditCardView.CardListener() {
        @Override
        public void onCardChanged(CreditCardFormData formData) {
            availablePaymentMethodsView.setSaveButtonEnabled(formData.isValid());
        }

        @Override
        public void onCardInvalid() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        availablePaymentMethodsView = findViewById(R.id.llPaymentMethods);
        progressLayout = findViewById(R.id.progress_layout);
        ((TextView) findViewById(R.id.billing_help_one)).setText(R.string.edit_cards_enter_payment_method);

        // No credentials yet: the methods and the payment sessions are asked for without them.
        progressLayout.setVisibility(View.VISIBLE);
        // Single's BiConsumer form passes either the list with a null error, or a null list with
        // the error. onPaymentMethodsLoaded runs on the main thread because it touches views.
        addDisposable(getAvailablePaymentMethods(null, false, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((list, e) -> onPaymentMethodsLoaded(list, e)));
    }

    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.edit_credit_card_info_activity;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected String getScreenName() {
        return "via.rider.repository.BILLING_TOOLBAR_TITLE";
    }

    /**
     * The inherited paymentMethods field is overwritten even when the load failed.
     */
    private void onPaymentMethodsLoaded(List<PaymentMethodInfo> paymentMethods, Throwable e) {
        this.paymentMethods = paymentMethods;
        progressLayout.setVisibility(View.GONE);
        // An empty result with no error shows the generic add_payment_method_error message, while
        // a failure goes to showErrorDialog with its cause.
        if (ListUtils.isEmpty(paymentMethods)) {
            if (e == null)
                DialogUtils.showMessageDialog(this, getString(R.string.add_payment_method_error), null);
            else
                showErrorDialog(e, null);
        } else {
            availablePaymentMethodsView.showPaymentMethods(paymentMethods, this, null);
            // The card-info container becomes visible only when there is something to choose.
            findViewById(R.id.rlCardInfoContainer).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPaymentMethodSelected(@NonNull PaymentMethodInfo info, boolean isActive) {
        // On deactivation, the listeners attached earlier stay on their views.
        if (!isActive) {
            availablePaymentMethodsView.setSaveButtonEnabled(false);
            return;
        }
        selectedPaymentMethod = info;
        CreditCardView creditCardView = availablePaymentMethodsView.getCreditCardView();
        VoucherInputView voucherView = availablePaymentMethodsView.getVoucherView();
        // Save is first enabled from the form's current validity; after that, cardInputListener
        // updates it on each change. cardScanAction comes from the base class.
        if (PaymentMethodType.CREDIT_CARD.equals(info.getPaymentMethodType()) && creditCardView != null) {
            availablePaymentMethodsView.setSaveButtonEnabled(creditCardView.getCreditCard().isValid());
            creditCardView.setScanCardClickListener(cardScanAction);
            creditCardView.setCardFilledListener(cardInputListener);
        } else if (PaymentMethodType.VOUCHER.equals(info.getPaymentMethodType()) && voucherView != null) {
            // Save is enabled for a code such as "A1" and disabled for none. The lambda then
            // recomputes this on every edit.
            availablePaymentMethodsView.setSaveButtonEnabled(!TextUtils.isEmpty(voucherView.getVoucherCode()));
            voucherView.setCodeChangeListener(code -> availablePaymentMethodsView.setSaveButtonEnabled(!TextUtils.isEmpty(code)));
        } else {
            // a method with nothing to fill in
            availablePaymentMethodsView.setSaveButtonEnabled(true);
        }
    }

    /**
     * The method picked becomes a PaymentMethodForInit (a card is tokenized by its payment provider on the way), with
     * which the account is created.
     */
    @Override
    public void onSaveBilling(View view) {
        // Save stays unclickable until onFailed restores it. On success the activity finishes
        // instead.
        availablePaymentMethodsView.setSaveButtonClickable(false);
        progressLayout.setVisibility(View.VISIBLE);
        // For any type other than card or voucher, both flags are false, so formData, cardDetails
        // and the voucher code all stay null.
        boolean isCard = PaymentMethodType.CREDIT_CARD.equals(selectedPaymentMethod.getPaymentMethodType());
        boolean isVoucher = PaymentMethodType.VOUCHER.equals(selectedPaymentMethod.getPaymentMethodType());
        CreditCardFormData formData = isCard ? availablePaymentMethodsView.getCreditCardView().getCreditCard() : null;
        // The holder name comes from the RiderInfo in the intent. The billing zip is included only
        // when the form has one.
        ViewableCardDetails cardDetails = isCard ? new ViewableCardDetails(getRiderInfo().getPersonName(),
                formData.hasBillingZip() ? formData.getBillingZip().toString() : null, formData.getCardType().getTypeName(),
                null, false, formData.isCommuterBenefit(), null, false, null) : null;
        // Either handler runs on the main thread, because both change views.
        addDisposable(getPaymentMethodForInit(selectedPaymentMethod, formData,
                isVoucher ? availablePaymentMethodsView.getVoucherView().getVoucherCode() : null, null, false, null,
                cardDetails, selectedPaymentMethod.isGenericPaymentMethod(), null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPaymentMethodReady, this::onPaymentMethodError));
    }

    private void onPaymentMethodReady(PaymentMethodForInit paymentMethodForInit) {
        RiderInfo riderInfo = getRiderInfo();
        // This same riderInfo instance is passed to createAccount rather than read from the intent
        // again, so the request carries the payment method just set.
        riderInfo.setPaymentMethodForInit(paymentMethodForInit);
        // The cast fixes the lambda's target type. The account request is sent only once a
        // location arrives.
        LocationProvider.getInstance().requestLocation((LocationProvider.LocationCallback) location -> createAccount(riderInfo, location));
    }

    private void createAccount(RiderInfo riderInfo, Location location) {
        new CreateAccountRequest(riderInfo, getClientInfo(), getCityId(), LocationUtils2.toLatLng(location),
                this::onAccountCreated, this::onAccountError, getSignUpTypeOrDefault()).send();
    }

    /**
     * The rider sees the generic payment_error message; the cause goes only to the log.
     */
    private void onPaymentMethodError(Throwable e) {
        logger.error("Failed to get payment method for init", e);
        onFailed();
        DialogUtils.showMessageDialog(this, getString(R.string.payment_error), null);
    }

    private void onAccountError(APIError error) {
        onFailed();
        showErrorDialog(error, null);
    }

    /**
     * This method is shared by both failure paths and keeps selectedPaymentMethod, so pressing
     * save again retries with the same choice.
     */
    private void onFailed() {
        progressLayout.setVisibility(View.GONE);
        availablePaymentMethodsView.setSaveButtonClickable(true);
    }

    /**
     * The credentials are stored as after any sign-up; the map opens once the account and service areas are loaded.
     */
    private void onAccountCreated(CreateAccountResponse response) {
        // ViewModelProvider scoped to this activity returns the same SignupViewModel instance on
        // each get.
        SignupViewModel signupViewModel = new ViewModelProvider(this).get(SignupViewModel.class);
        signupViewModel.onCreateAccountResponse(this, response, credentialsRepository, userHelpInfoRepository,
                loginEmailRepository, getIntent(), logger, userPhotoRepository);
        // openMap runs only when loading calls back, and the value passed to the callback is
        // ignored.
        signupViewModel.loadAccountAndServiceAreas(getCredentialsOrLogin(), getCityId(), getClientInfo(), logger,
                loaded -> openMap(response));
    }

    private void openMap(CreateAccountResponse response) {
        // messageForWav is used when it has text. When it is null or empty, wavMessage is used, so
        // a response with only wavMessage still shows that message.
        String wavMessage = TextUtils.isEmpty(response.getMessageForWav()) ? response.getWavMessage() : response.getMessageForWav();
        startSlideActivityIfAllowed(EnterVerificationCodeActivity.mapIntentAfterSignUp(this, response.getMessage(), wavMessage,
                response.getWebLink(), response.getAppLink(), response.getEmailVerificationAnnouncement()), true);
        // Finishing removes this screen, so Back from the map does not return to it.
        finish();
    }

    /**
     * The result is the serializable extra stored under EnterVerificationCodeActivity's key, cast
     * to RiderInfo.
     */
    private RiderInfo getRiderInfo() {
        return (RiderInfo) getIntent().getSerializableExtra(EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT);
    }
}
