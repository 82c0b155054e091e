/*
 * Activity screen that adds a new payment method or, when launched with a method to edit, changes
 * that method. onCreate fetches the available methods, keeps only those that fit the current mode,
 * and hands them to the methods view, which reports the user's choice back through
 * onPaymentMethodSelected. That choice sets selectedPaymentMethod and attaches one field listener,
 * which turns the save button on or off. A save, from the button, an editor action or an
 * auto-saving type, builds an init object, sends an add or edit request, refreshes the account and
 * finishes with a result intent. Errors clear the progress overlay, show a dialog and make the
 * save button clickable again.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adyen.checkout.core.exception.CheckoutException;
import com.mparticle.MParticle;

import hannover.rider.R;
import io.card.payment.CreditCard;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.CustomTextView;
import via.rider.components.payment.GenericPaymentMethodView;
import via.rider.components.payment.VoucherInputView;
import via.rider.components.payment.WalletInputView;
import via.rider.components.payment.BankTransferView;
import via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView;
import via.rider.components.payment.addpaymentmethod.AddPaymentMethodListener;
import via.rider.components.payment.creditcard.CreditCardFormData;
import via.rider.components.payment.creditcard.CreditCardView;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.events.billing.CardSaveEvent;
import via.rider.tracking.events.billing.CardScanEvent;
import via.rider.tracking.logs.billing.BillingAnalyticsLog;
import via.rider.tracking.events.billing.SaveAttemptEvent;
import via.rider.tracking.events.billing.CpfEvent;
import via.rider.tracking.events.billing.CardUpdateSuccessEvent;
import via.rider.tracking.events.billing.CpfBlockerEvent;
import via.rider.tracking.events.billing.PaymentMethodsLoadedEvent;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.error.CannotUpdateCreditCardError;
import via.rider.frontend.error.RiderMissingCPFError;
import via.rider.frontend.error.TouristMissingCPFError;
import via.rider.frontend.request.WebVerificationRequest;
import via.rider.frontend.request.GetCommuterBenefitsRequest;
import via.rider.frontend.request.EditCreditCardRequest;
import via.rider.frontend.request.AddEditCreditCardRequest;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetCommuterBenefitsResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.entity.InfraWebVerificationState;
import via.rider.infra.frontend.error.APIError;
import via.statemachine.utils.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentMethodNotSupportedException;
import via.rider.model.payments.BankTransferInfo;
import via.rider.util.AnnouncementHelper;
import via.rider.util.KeyboardVisibilityUtils;
import via.rider.util.DialogUtils;

/**
 * Implements AddPaymentMethodListener so the payment-methods view can call onPaymentMethodSelected
 * when an option is expanded or collapsed. The progress overlay and the save button's clickable
 * state are shared by every request path below.
 */
public class EditPaymentMethodsActivity extends BasePaymentActivity implements AddPaymentMethodListener {

    private static final ViaLogger logger = ViaLogger.getLogger(EditPaymentMethodsActivity.class);
    /**
     * The presence of this extra, not its value, switches the whole screen into edit mode through
     * isEditingCard.
     */
    public static final String EXTRA_CARD_TO_EDIT = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT";
    /**
     * Carries the account used to read the user's email, full name and phone details; every reader
     * handles its absence as null.
     */
    static final String EXTRA_USER_PROFILE = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE";
    public static final String EXTRA_ACCESS_FROM_SCREEN = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN";
    public static final String EXTRA_PERSONA_TYPE = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE";
    public static final String EXTRA_PROFILE_ID = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID";
    /**
     * RESULT_EXTRA_CARD and RESULT_EXTRA_ERROR are never set together: finishWithResult writes the
     * error only when there is no response.
     */
    static final String RESULT_EXTRA_CARD = "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD";
    static final String RESULT_EXTRA_ERROR = "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_ERROR";
    static final String RESULT_EXTRA_IS_EDIT = "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT";
    /**
     * Set only when an edited method was passed in, so the caller can tell which method changed.
     */
    static final String RESULT_ORIGIN_CARD = "via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD";
    /**
     * When this list is absent or empty, onCreate asks the server for the bins instead.
     */
    private static final String EXTRA_CC_BINS = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_CC_BINS";

    private AvailablePaymentMethodsView availablePaymentMethodsView;
    private CustomTextView billingHelpText;
    private LinearLayout cardInfoContainer;
    private RelativeLayout progressLayout;
    private RelativeLayout bottomHintLayout;
    /**
     * Set when the user expands a method that has an input view; onSaveBilling dispatches on its
     * type.
     */
    private PaymentMethodInfo selectedPaymentMethod;
    /**
     * Starts as the intent's list and is replaced by the server's list once loadCommuterBenefits
     * succeeds; it is handed to the credit-card view each time that option is activated.
     */
    private List<String> commuterBenefitBins;

    private AccessFromScreenEnum accessFromScreen;
    /**
     * Stays null unless the profile extra is present, and is passed as-is to the add request.
     */
    private Long profileId;

    /**
     * Keeps the save button in step with card form validity, so a card can only be saved while its
     * form reports valid.
     */
    private final CreditCardView.CardListener cardInputListener = new CreditCardView.CardListener() {

        @Override
        public void onCardChanged(CreditCardFormData formData) {
            availablePaymentMethodsView.setSaveButtonEnabled(formData.isValid());
        }

        @Override
        public void onCardInvalid() {
            AnalyticsLogger.logCustomEvent("Credit card is not valid.");
        }
    };

    /**
     * Any non-empty code enables saving: "A" enables the button, an empty or null code disables
     * it.
     */
    private final ActionCallback<String> voucherCodeListener = new ActionCallback<String>() {
        @Override
        public void call(@Nullable String param) {
            availablePaymentMethodsView.setSaveButtonEnabled(!TextUtils.isEmpty(param));
        }
    };

    /**
     * Besides toggling the button, this updates its accessibility description so spoken feedback
     * says why saving is disabled.
     */
    private final ActionCallback<Boolean> bankInfoListener = new ActionCallback<Boolean>() {
        @Override
        public void call(@Nullable Boolean param) {
            if (param) {
                availablePaymentMethodsView.setSaveButtonEnabled(true);
                availablePaymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_enabled);
            } else {
                availablePaymentMethodsView.setSaveButtonEnabled(false);
                availablePaymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_disabled_not_valid);
            }
        }
    };

    /**
     * One shared instance serves both the wallet view and generic method views;
     * clearFieldListeners detaches it before another view gets it.
     */
    private final ActionCallback<Boolean> genericFieldsListener = new ActionCallback<Boolean>() {
        @Override
        public void call(@Nullable Boolean param) {
            if (param) {
                availablePaymentMethodsView.setSaveButtonEnabled(true);
                availablePaymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_enabled);
            } else {
                availablePaymentMethodsView.setSaveButtonEnabled(false);
                availablePaymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_disabled_not_valid);
            }
        }
    };

    /**
     * paymentReady is set only when a credit-card view exists to receive the scan; the analytics
     * event records whether the results were applied.
     */
    @Override
    protected void onCardScanned(CreditCard card) {
        super.onCardScanned(card);
        CreditCardView creditCardView = availablePaymentMethodsView.getCreditCardView();
        if (creditCardView != null) {
            paymentReady = true;
            creditCardView.setScannedCardResults(card);
        }
        AnalyticsTracker.getInstance().trackAnalyticsLog(new CardScanEvent(paymentReady));
    }

    /**
     * The layout is inflated by the base class inside super.onCreate, so the view lookups below
     * must come after that call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomTextView toolBarTitle = findViewById(R.id.edit_cc_toolbar_title);
        bottomHintLayout = findViewById(R.id.rlEditCcBottomHint);
        bottomHintLayout.setVisibility(View.VISIBLE);
        availablePaymentMethodsView = findViewById(R.id.llPaymentMethods);
        cardInfoContainer = findViewById(R.id.rlCardInfoContainer);
        progressLayout = findViewById(R.id.progress_layout);
        billingHelpText = findViewById(R.id.billing_help_one);
        // The help text depends on mode: edit mode asks for new info, add mode asks for a payment
        // method.
        billingHelpText.setText(isEditingCard() ? R.string.enter_new_info : R.string.edit_cards_enter_payment_method);

        // Without a source-screen extra, analytics attribute the visit to the Billing screen.
        if (getIntent().hasExtra(EXTRA_ACCESS_FROM_SCREEN))
            accessFromScreen = (AccessFromScreenEnum) getIntent().getSerializableExtra(EXTRA_ACCESS_FROM_SCREEN);
        else
            accessFromScreen = AccessFromScreenEnum.Billing;

        if (getIntent().hasExtra(EXTRA_PERSONA_TYPE)) {
            PersonaType value = (PersonaType) getIntent().getSerializableExtra(EXTRA_PERSONA_TYPE);
        }

        if (getIntent().hasExtra(EXTRA_PROFILE_ID)) {
            // The -1 default applies only when the extra exists but is not stored as a long.
            profileId = getIntent().getLongExtra(EXTRA_PROFILE_ID, -1);

        }

        logger.debug("onCreate, profileId = " + profileId);
        // The overlay stays up until onPaymentMethodsLoaded hides it, whether loading succeeds or
        // fails.
        progressLayout.setVisibility(View.VISIBLE);
        // The fetched list is flattened into single items, filtered by mode, collected again and
        // delivered on the main thread. The two-argument subscriber receives either the list or
        // the error, never both.
        addDisposable(getAvailablePaymentMethods(getUserEmail(), true, isEditingCard())
                .toObservable()
                .flatMap(Observable::fromIterable)
                .filter(info -> isPaymentMethodAllowed(info))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((list, e) -> onPaymentMethodsLoaded(list, e)));
        // getCommuterBinsExtra never returns null for a missing extra, but the null check still
        // covers an extra of the wrong type.
        List<String> commuterBins = getCommuterBinsExtra();
        commuterBenefitBins = commuterBins;
        if (commuterBins == null || commuterBins.isEmpty())
            loadCommuterBenefits();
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
     * In add mode every method passes. In edit mode only methods of the edited method's type
     * remain; for example, editing a CREDIT_CARD drops every VOUCHER entry.
     */
    private boolean isPaymentMethodAllowed(PaymentMethodInfo info) throws Exception {
        return !isEditingCard() || matchesCardToEditType(info.getPaymentMethodType());
    }

    private boolean isEditingCard() {
        return getIntent().hasExtra(EXTRA_CARD_TO_EDIT);
    }

    /**
     * Reached only in edit mode, so getCardToEdit has a value here.
     */
    private boolean matchesCardToEditType(PaymentMethodType value) {
        return getCardToEdit().getPaymentMethod().equals(value);
    }

    /**
     * Clickability is turned off first so repeated taps cannot start a second save. Error handlers
     * and dialog dismissals turn it back on.
     */
    public void onSaveBilling(View view) {
        logger.debug("EditPaymentMethod: save payment method = " + selectedPaymentMethod.getPaymentMethodType().name());
        availablePaymentMethodsView.setSaveButtonClickable(false);

        switch (selectedPaymentMethod.getPaymentMethodType()) {
            case CREDIT_CARD: {
                CreditCardView creditCardView = availablePaymentMethodsView.getCreditCardView();

                if (creditCardView != null)
                    savePaymentMethod(isEditingCard(), selectedPaymentMethod, creditCardView.getCreditCard(), null, null, null);

                break;
            }

            case VOUCHER: {
                VoucherInputView voucherView = availablePaymentMethodsView.getVoucherView();

                if (voucherView != null) {
                    // Vouchers are always saved as additions, even when the screen is in edit
                    // mode.
                    savePaymentMethod(false, selectedPaymentMethod, null, null, voucherView.getVoucherCode(), null);
                }

                break;
            }

            case SEPA: {
                BankTransferView bankInfoInputView = availablePaymentMethodsView.getBankInfoInputView();

                if (bankInfoInputView != null)
                    savePaymentMethod(isEditingCard(), selectedPaymentMethod, null, null, null, bankInfoInputView.getPaymentMethodInfo());

                break;
            }

            case WALLET: {
                WalletInputView wallet = availablePaymentMethodsView.getWalletInputView();

                // Only GENERIC_WALLET providers use the wallet view. Any other wallet has no break
                // here and falls through to the generic branch below.
                if (selectedPaymentMethod.getPaymentProviderType() == PaymentProviderType.GENERIC_WALLET) {
                    if (wallet != null)
                        savePaymentMethod(isEditingCard(), wallet.getUpdatedPaymentMethodInfo(), null, null, null, null);

                    break;
                }
            }

            // Non-generic wallets are saved like generic payment methods
            case GENERIC_PAYMENT_METHOD: {
                // Generic views are looked up by the server-side method type, since several
                // generic methods can share the GENERIC_PAYMENT_METHOD type.
                GenericPaymentMethodView paymentMethodView = availablePaymentMethodsView.findGenericPaymentMethodView(selectedPaymentMethod.getServerPaymentMethodType());

                if (paymentMethodView != null)
                    savePaymentMethod(isEditingCard(), paymentMethodView.getUpdatedPaymentMethodInfo(), null, null, null, null);

                break;
            }
        }
    }

    /**
     * isActive is true when an option is expanded. Collapsing an option only hides the keyboard
     * and disables saving, and leaves selectedPaymentMethod as it was.
     */
    @Override
    public void onPaymentMethodSelected(@NonNull PaymentMethodInfo info, boolean isActive) {
        logger.debug("PaymentMethods: onPaymentMethodSelected: " + info.getPaymentMethodType().name() + " isActive = " + isActive);
        boolean keyboardOpen = KeyboardVisibilityUtils.isKeyboardOpen(this);

        if (isActive) {
            CreditCardView creditCardView = availablePaymentMethodsView.getCreditCardView();
            VoucherInputView voucherView = availablePaymentMethodsView.getVoucherView();
            BankTransferView bankInfoInputView = availablePaymentMethodsView.getBankInfoInputView();
            WalletInputView walletInputView = availablePaymentMethodsView.getWalletInputView();
            GenericPaymentMethodView paymentMethodView = availablePaymentMethodsView.findGenericPaymentMethodView(info.getServerPaymentMethodType());
            // Listeners are cleared on every view first, so only the newly selected view can
            // change the save button afterwards.
            clearFieldListeners(creditCardView, voucherView, bankInfoInputView, walletInputView, paymentMethodView);
            switch (info.getPaymentMethodType()) {
                case CREDIT_CARD: {
                    selectedPaymentMethod = info;

                    if (creditCardView != null) {
                        creditCardView.focusFirstField();
                        // The initial button state comes from what is already typed, so
                        // reselecting a filled, valid form enables saving at once.
                        availablePaymentMethodsView.setSaveButtonEnabled(creditCardView.getCreditCard().isValid());
                        setupCreditCardView(info, creditCardView);
                    }
                    break;
                }

                case VOUCHER: {
                    selectedPaymentMethod = info;

                    if (voucherView != null) {
                        voucherView.focusCodeField();
                        availablePaymentMethodsView.setSaveButtonEnabled(!TextUtils.isEmpty(voucherView.getVoucherCode()));
                        setupVoucherView(info, voucherView);
                    }
                    break;
                }

                case SEPA: {
                    selectedPaymentMethod = info;

                    if (bankInfoInputView != null) {
                        bankInfoInputView.requestIbanFocus();
                        // At selection time both IBAN and name must be non-empty. After that,
                        // bankInfoListener decides from the view's own checks.
                        availablePaymentMethodsView.setSaveButtonEnabled(!TextUtils.isEmpty(bankInfoInputView.getIban()) &&
                                !TextUtils.isEmpty(bankInfoInputView.getName()));
                        setBankInfoListener(bankInfoInputView);
                    }

                    break;
                }

                case WALLET: {
                    // Non-GENERIC_WALLET wallets skip this block and, with no break, run the
                    // generic branch below.
                    if (info.getPaymentProviderType() == PaymentProviderType.GENERIC_WALLET) {
                        selectedPaymentMethod = info;

                        if (walletInputView != null) {
                            walletInputView.focusFirstField();
                            availablePaymentMethodsView.setSaveButtonEnabled(walletInputView.validateFields());
                            setWalletListener(walletInputView);
                        }

                        break;
                    }
                }

                // Non-generic wallets are handled like generic payment methods
                case GENERIC_PAYMENT_METHOD: {
                    selectedPaymentMethod = info;

                    if (paymentMethodView != null) {
                        paymentMethodView.focusFirstField();
                        availablePaymentMethodsView.setSaveButtonEnabled(paymentMethodView.validateFields());
                        setGenericFieldsListener(paymentMethodView);
                    } else {
                        if (ObjectUtils.resolveOrNull(() -> info.getServerPaymentMethodType()) != null) {
                            info.setPaymentMethodType(info.getServerPaymentMethodType());
                        }

                        if (ObjectUtils.resolveOrNull(() -> info.getServerPaymentProviderType()) != null) {
                            info.setPaymentProviderType(info.getServerPaymentProviderType());
                        }
                        savePaymentMethod(false, info, null, null, null, null);
                    }
                    break;
                }

                // These types need no input, so selecting one saves it immediately as a new method
                // and does not touch selectedPaymentMethod.
                case GOOGLE_PAY:
                case CASH:
                case NRCC:
                case OPAL_PAY:
                case PAYPAL:
                    savePaymentMethod(false, info, null, null, null, null);
                    break;
            }
        } else {
            if (keyboardOpen)
                KeyboardUtils.hideKeyboard(this);

            availablePaymentMethodsView.setSaveButtonEnabled(false);
        }
    }

    /**
     * Each view may be null when its payment type is not offered, so every detach is guarded.
     */
    private void clearFieldListeners(CreditCardView creditCardView, VoucherInputView voucherView, BankTransferView bankInfoInputView, WalletInputView walletInputView, GenericPaymentMethodView paymentMethodView) {
        if (voucherView != null)
            voucherView.setCodeChangeListener(null);

        if (creditCardView != null)
            creditCardView.setCardFilledListener(null);

        if (bankInfoInputView != null)
            bankInfoInputView.setBankInfoFilledListener(null);

        if (walletInputView != null)
            walletInputView.setGenericFieldsChangeListener(null);

        if (paymentMethodView != null)
            paymentMethodView.setGenericFieldsChangeListener(null);
    }

    /**
     * The scan action, the current commuter-benefit bins, the validity listener and the CVV Done
     * handler are all attached together whenever the card option is activated.
     */
    private void setupCreditCardView(PaymentMethodInfo info, @Nullable CreditCardView creditCardView) {
        if (creditCardView != null) {
            creditCardView.setScanCardClickListener(cardScanAction);
            creditCardView.setCommuterBenefitBins(commuterBenefitBins);
            creditCardView.setCardFilledListener(cardInputListener);
            creditCardView.setOnEditListenerToCvv((v, actionId, event) -> onCvvEditorAction(info, creditCardView, v, actionId, event));
        }
    }

    private void setupVoucherView(PaymentMethodInfo info, @Nullable VoucherInputView voucherView) {
        if (voucherView != null) {
            voucherView.setOnEditorActionListener((v, actionId, event) -> onVoucherEditorAction(info, voucherView, v, actionId, event));
            voucherView.setCodeChangeListener(voucherCodeListener);
            voucherView.setVoucherLinkClickListener(link -> onVoucherLinkClick(voucherView, link));
        }
    }

    /**
     * An empty link does nothing. Otherwise the click is logged, the link opens in a web view, and
     * the overlay is hidden by a scheduled task shortly afterwards rather than when the web view
     * returns.
     */
    private void onVoucherLinkClick(VoucherInputView voucherView, String link) {
        logger.debug("EditPaymentMethod: voucher link click");

        if (!TextUtils.isEmpty(link)) {
            // Analytics
            AnalyticsLogger.logCustomProperty("purchase_voucher_link", "purchase_link", link, MParticle.EventType.Transaction);

            progressLayout.setVisibility(View.VISIBLE);
            KeyboardUtils.hideKeyboard(this);

            // A double-brace anonymous Intent subclass lets the extras be added inline. The title
            // falls back to the app name when the voucher has no purchase-link text.
            startSlideActivity(new Intent(this, GenericWebViewActivity.class) {{
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", link);
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", voucherView.getPaymentMethodInfo() == null
                        || TextUtils.isEmpty(voucherView.getPaymentMethodInfo().getPurchaseLinkText()) ?
                        getString(R.string.app_name) : voucherView.getPaymentMethodInfo().getPurchaseLinkText());
            }});

            ActivityUtil.scheduleOnMainThread(() -> hideProgress(), 500);
        }
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * The three setters below attach the shared listeners only to views that exist.
     */
    private void setBankInfoListener(@Nullable BankTransferView bankInfoInputView) {
        if (bankInfoInputView != null) {
            bankInfoInputView.setBankInfoFilledListener(bankInfoListener);
        }
    }

    private void setWalletListener(WalletInputView walletInputView) {
        if (walletInputView != null) {
            walletInputView.setGenericFieldsChangeListener(genericFieldsListener);
        }
    }

    private void setGenericFieldsListener(GenericPaymentMethodView paymentMethodView) {
        if (paymentMethodView != null) {
            paymentMethodView.setGenericFieldsChangeListener(genericFieldsListener);
        }
    }

    /**
     * Both an Enter key event and the IME Done action are consumed. The save runs only on key-down
     * or on a null event. For example, a hardware Enter sends ACTION_DOWN and then ACTION_UP: the
     * first may save, the second is only swallowed. Saving also requires the methods view to
     * report it is ready.
     */
    private boolean onCvvEditorAction(PaymentMethodInfo info, CreditCardView creditCardView, TextView v, int actionId, KeyEvent event) {
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                actionId == EditorInfo.IME_ACTION_DONE) {
            if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) &&
                    availablePaymentMethodsView != null && availablePaymentMethodsView.isReadyToSave()) {
                savePaymentMethod(isEditingCard(), info, creditCardView.getCreditCard(), null, null, null);
            }
            return true;
        }

        return false;
    }

    /**
     * This follows the CVV handler's key rules, but the voucher is always saved as a new method
     * using the code currently in the view.
     */
    private boolean onVoucherEditorAction(PaymentMethodInfo info, VoucherInputView v1, TextView v, int actionId, KeyEvent event) {
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                actionId == EditorInfo.IME_ACTION_DONE) {
            if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) &&
                    availablePaymentMethodsView != null && availablePaymentMethodsView.isReadyToSave()) {
                savePaymentMethod(false, info, null, null, v1.getVoucherCode(), null);
            }
            return true;
        }

        return false;
    }

    /**
     * Returns null in add mode. Each call reads the extra from the intent again.
     */
    private PaymentMethodDetails getCardToEdit() {
        return getIntent().hasExtra(EXTRA_CARD_TO_EDIT) ?
                (PaymentMethodDetails) getIntent().getSerializableExtra(EXTRA_CARD_TO_EDIT) : null;
    }

    private GetAccountResponse getUserProfile() {
        return getIntent().hasExtra(EXTRA_USER_PROFILE) ?
                (GetAccountResponse) getIntent().getSerializableExtra(EXTRA_USER_PROFILE) : null;
    }

    /**
     * Returns null as soon as any link from profile down to contact is missing.
     */
    @Nullable
    private String getUserEmail() {
        return getUserProfile() != null &&
                getUserProfile().getRiderAccount() != null &&
                getUserProfile().getRiderAccount().getRiderProfile() != null &&
                getUserProfile().getRiderAccount().getRiderProfile().getContact() != null ?
                getUserProfile().getRiderAccount().getRiderProfile().getContact().getEmail() : null;
    }

    /**
     * Nothing here is null-checked, so a missing link throws; callers go through
     * getUserFullNameOrNull.
     */
    private String getUserFullName() {
        return getUserProfile().getRiderAccount().getRiderProfile().getName().getFullName();
    }

    @Nullable
    private String getUserFullNameOrNull() {
        return ObjectUtils.resolveOrNull(() -> getUserFullName());
    }

    /**
     * Uses the same null-guarded chain as getUserEmail, and the result is passed to the
     * verification screen.
     */
    @Nullable
    private PhoneDetails getPhoneDetails() {
        return getUserProfile() != null &&
                getUserProfile().getRiderAccount() != null &&
                getUserProfile().getRiderAccount().getRiderProfile() != null &&
                getUserProfile().getRiderAccount().getRiderProfile().getContact() != null ?
                getUserProfile().getRiderAccount().getRiderProfile().getContact().getPhoneDetails() : null;
    }

    /**
     * Non-card types always pass this gate, while a card needs a non-null, valid form; for
     * example, CREDIT_CARD with a null form gets the invalid-card dialog. When offline, the
     * no-connection dialog's dismiss makes the save button clickable again.
     */
    private void savePaymentMethod(boolean isEdit, PaymentMethodInfo info,
                                   @Nullable CreditCardFormData formData,
                                   String cardDetails,
                                   String voucherCode,
                                   BankTransferInfo bankTransferInfo) {
        if (!PaymentMethodType.CREDIT_CARD.equals(info.getPaymentMethodType()) || (formData != null && formData.isValid())) {
            if (!ConnectivityUtils.isConnected(this)) {
                DialogUtils.showNoConnectionDialog(this, (dialog, which) -> onDialogDismissed(dialog, which));
            } else {
                if (!isEdit) {
                    // Save attempts are tracked only for additions. Without a form, the
                    // billing-zip flag falls back to false and the zip text to the string "null".
                    trackSaveAttempt(info, ObjectUtils.resolveOrElse(() -> formData.hasBillingZip(),
                            Boolean.FALSE), ObjectUtils.resolveOrElse(() -> formData.getBillingZip().toString(), "null"));
                }

                if (KeyboardVisibilityUtils.isKeyboardOpen(this)) {
                    KeyboardUtils.hideKeyboard(this);
                }

                // The overlay shown here is hidden by the error handlers or by finishWithSuccess.
                progressLayout.setVisibility(View.VISIBLE);

                // Viewable card details are built only when there is a card form, and the edited
                // method's id only in edit mode. The init result comes back on the main thread and
                // goes either to applyPaymentMethodInit or to handleSaveCardError.
                addDisposable(getPaymentMethodForInit(info, formData, voucherCode, getUserEmail(), true,
                        getCardToEdit() != null ? getCardToEdit().getId() : null,
                        formData != null ? buildViewableCardDetails(formData) : null, info.isGenericPaymentMethod(),
                        bankTransferInfo)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(init -> applyPaymentMethodInit(info, isEdit, formData, init), e -> handleSaveCardError(info, formData, e)));

            }
        } else {
            DialogUtils.showMessageDialog(this, getResources().getString(R.string.error_invalid_credit_card), null);
        }
    }

    /**
     * Generic wallet and generic provider methods carry the user's dynamic input fields into the
     * init object. The edit flag then picks between an update and an addition.
     */
    private void applyPaymentMethodInit(PaymentMethodInfo info, boolean isEdit, @Nullable CreditCardFormData formData, PaymentMethodForInit init) throws Exception {
        if (info.getPaymentProviderType() == PaymentProviderType.GENERIC_WALLET ||
                info.getPaymentProviderType() == PaymentProviderType.GENERIC_PAYMENT_PROVIDER) {
            init.setDymanicFields(info.getDynamicInputFields());
        }

        if (isEdit) {
            updateExistingPaymentMethod(info, init, formData);
        } else {
            addNewPaymentMethod(info, init);
        }
    }

    /**
     * Rethrowing the error lets the catch clauses sort it by type; the last clause catches
     * Throwable, so every error ends in one branch. A NonceCreationException with a cancel request
     * code shows no dialog. Every path then makes saving possible again, hides the overlay and
     * records a PAYPAL failure when it applies.
     */
    private void handleSaveCardError(PaymentMethodInfo info, @Nullable CreditCardFormData formData, Throwable e) throws Exception {
        try {
            logger.error("saveCardInfo", e);
            throw e;
        } catch (PaymentMethodNotSupportedException ex) {
            DialogUtils.showMessageDialog(this, getString(R.string.payment_error), null);
        } catch (CheckoutException ex) {
            AnalyticsLogger.logCustomEvent("adyen_checkout_exception");
            DialogUtils.showMessageDialog(this, getString(R.string.payment_error), null);
        } catch (NonceCreationException ex) {
            if (ex.getCancelRequestCode() == null) {
                DialogUtils.showMessageDialog(this, getString(R.string.payment_error), null);
            }
        } catch (Throwable ex) {
            DialogUtils.showMessageDialog(this, getString(R.string.error_server), null);
        }

        availablePaymentMethodsView.setSaveButtonClickable(true);
        progressLayout.setVisibility(View.GONE);
        logger.error("Failed to get payment method for init", e);
        trackPayPalFailure(info, e, ObjectUtils.resolveOrElse(() -> formData.hasBillingZip(), false),
                ObjectUtils.resolveOrElse(() -> formData.getBillingZip().toString(), "null"));
    }

    /**
     * The name comes from the profile, and the zip is kept only when the form has one. The id and
     * default flag come from the edited method, or null and false when adding. The
     * commuter-benefit flag comes from the form, and the last three arguments are fixed.
     */
    @NonNull
    private ViewableCardDetails buildViewableCardDetails(@NonNull CreditCardFormData formData) {
        return new ViewableCardDetails(
                getUserProfile() != null ? getUserProfile().getRiderAccount().getRiderProfile().getName() : null,
                formData.hasBillingZip() ? formData.getBillingZip().toString() : null,
                formData.getCardType().getTypeName(),
                getCardToEdit() != null ? getCardToEdit().getId() : null,
                getCardToEdit() != null && getCardToEdit().isDefault(),
                formData.isCommuterBenefit(),
                null, false, null);
    }

    /**
     * The update targets the edited method's id. The success and failure callbacks feed
     * onUpdateSuccess and onUpdateError through the thin wrappers below.
     */
    private void updateExistingPaymentMethod(PaymentMethodInfo info, PaymentMethodForInit init, CreditCardFormData formData) {
        trackCardSave(info, formData);
        BaseRequest request;
        request = new EditCreditCardRequest(getCredentialsOrLogin(), getCityId(), getClientInfo(),
                getCardToEdit() != null ? getCardToEdit().getId() : null,
                init, response -> onUpdateResponse(init, info, response),
                error -> onUpdateFailure(error));

        request.send();
    }

    private void onUpdateResponse(PaymentMethodForInit init, PaymentMethodInfo info, AddEditCreditCardResponse response) {
        onUpdateSuccess(response, init, info);
    }

    private void onUpdateFailure(APIError error) {
        onUpdateError(error);
    }

    private void addNewPaymentMethod(PaymentMethodInfo info, PaymentMethodForInit init) {
        // The last four digits identify a card in analytics; for non-card inits the id is an empty
        // string.
        String cardId = init.getCreditCardDetails() != null ? init.getCreditCardDetails().getViewableCardDetails().getLastFourDigits() : "";
        // profileId is null unless the launch intent supplied one.
        BaseRequest request = new AddEditCreditCardRequest(getCredentialsOrLogin(), getCityId(), getClientInfo(), init, profileId,
                response -> onAddCardResponse(cardId, init, info, response),
                error -> onAddCardFailure(cardId, init, info, error));

        request.send();
    }

    private void onAddCardResponse(String cardId, PaymentMethodForInit init, PaymentMethodInfo info, AddEditCreditCardResponse response) {
        onAddCardSuccess(response, cardId, init, info);
    }

    private void onAddCardFailure(String cardId, PaymentMethodForInit init, PaymentMethodInfo info, APIError error) {
        onAddCardError(error, cardId, init, info);
    }

    /**
     * The card id is reported only for CREDIT_CARD and the voucher code only for VOUCHER, with
     * empty strings otherwise. The overlay stays visible until the account refresh finishes the
     * activity.
     */
    private void onAddCardSuccess(AddEditCreditCardResponse response, String cardId, PaymentMethodForInit init, PaymentMethodInfo info) {
        PaymentMethodType paymentMethodType = ObjectUtils.resolveOrElse(() -> init.getPaymentMethod(), null);
        trackSaveResult(PaymentMethodType.CREDIT_CARD.equals(paymentMethodType) ? cardId : "",
                PaymentMethodType.VOUCHER.equals(paymentMethodType) ? init.getVoucherCode() : "",
                response.getCreditCard() != null &&
                        response.getCreditCard().isCommuterBenefit(), "Success", info, "onSuccess", "", "",
                ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(response.getCreditCard().getBillingZip()), false),
                ObjectUtils.resolveOrElse(() -> response.getCreditCard().getBillingZip(), "null"));
        requestAccountRefresh(response, false);
    }

    /**
     * Unlike the add path, this makes saving possible again and hides the overlay before the
     * account refresh, which then finishes the activity in edit mode.
     */
    private void onUpdateSuccess(AddEditCreditCardResponse response, PaymentMethodForInit init, PaymentMethodInfo info) {
        String cardId = ObjectUtils.resolveOrNull(() -> response.getCreditCard().getLastFourDigits());
        trackCardUpdateSuccess(info, init, cardId, ObjectUtils.resolveOrElse(() -> response.getCreditCard().isCommuterBenefit(), false), "Success",
                PaymentMethodType.VOUCHER.equals(init.getPaymentMethod()) ? init.getVoucherCode() : "",
                ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(response.getCreditCard().getBillingZip()), false),
                ObjectUtils.resolveOrElse(() -> response.getCreditCard().getBillingZip(), "null"));
        availablePaymentMethodsView.setSaveButtonClickable(true);
        progressLayout.setVisibility(View.GONE);
        requestAccountRefresh(response, true);
    }

    /**
     * Zip and commuter flags are read from the submitted init because there is no response. A
     * RiderMissingCPFError opens the announcement and verification flow, a TouristMissingCPFError
     * goes to the helper's dialog, and anything else shows a generic error.
     */
    private void onAddCardError(APIError error, String cardId, PaymentMethodForInit init, PaymentMethodInfo info) {
        PaymentMethodType paymentMethodType = ObjectUtils.resolveOrElse(() -> init.getPaymentMethod(), null);
        trackSaveResult(PaymentMethodType.CREDIT_CARD.equals(paymentMethodType) ? cardId : "",
                PaymentMethodType.VOUCHER.equals(paymentMethodType) ? init.getVoucherCode() : "",
                init.getCreditCardDetails() != null && ObjectUtils.resolveOrElse(() -> init.getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(), false),
                "Fail", info, "onError", "server", error.getFrontendError(),
                ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(init.getCreditCardDetails().getViewableCardDetails().getBillingZip()), false),
                ObjectUtils.resolveOrElse(() -> init.getCreditCardDetails().getViewableCardDetails().getBillingZip(), "null"));
        availablePaymentMethodsView.setSaveButtonClickable(true);
        progressLayout.setVisibility(View.GONE);
        logger.error(EditPaymentMethodsActivity.class.getSimpleName() + ".requestAddCreditCard.onErrorAddCreditCard", error);
        if (error instanceof RiderMissingCPFError) {
            showCpfRequiredDialog(error, paymentMethodType);
        } else if (error instanceof TouristMissingCPFError) {
            AnnouncementHelper.showMissingCpfError(this, error, accessFromScreen.getValue(), paymentMethodType.getServerName());
        } else {
            showErrorDialog(error, null);
        }
    }

    /**
     * Rethrowing sorts the error by type, with the more specific CannotUpdateCreditCardError
     * caught first so its own message is shown. Both branches make saving possible again both at
     * once and when the dialog is dismissed.
     */
    private void onUpdateError(APIError error) {
        try {
            throw error;
        } catch (CannotUpdateCreditCardError e) {
            availablePaymentMethodsView.setSaveButtonClickable(true);
            progressLayout.setVisibility(View.GONE);
            DialogUtils.showMessageDialog(this, error.getMessage(),
                    (dialog, which) -> onUpdateErrorDismissed(dialog, which));

        } catch (APIError e) {
            availablePaymentMethodsView.setSaveButtonClickable(true);
            progressLayout.setVisibility(View.GONE);
            showErrorDialog(e, (dialog, which) -> onAddErrorDismissed(dialog, which));
        }
    }

    /**
     * All three dismiss handlers only make the save button clickable again, so the user can retry
     * after a dialog.
     */
    private void onDialogDismissed(DialogInterface d, int which) {
        availablePaymentMethodsView.setSaveButtonClickable(true);
    }

    private void onUpdateErrorDismissed(DialogInterface d, int which) {
        availablePaymentMethodsView.setSaveButtonClickable(true);
    }

    private void onAddErrorDismissed(DialogInterface d, int which) {
        availablePaymentMethodsView.setSaveButtonClickable(true);
    }

    /**
     * A response takes precedence over an error, so at most one of the two is attached. The origin
     * method is added only in edit mode, and the edit flag is always included.
     */
    private void finishWithResult(int resultCode, AddEditCreditCardResponse response, boolean isEdit, APIError error) {
        Intent intent = new Intent();

        if (response != null)
            intent.putExtra(RESULT_EXTRA_CARD, response);
        else if (error != null)
            intent.putExtra(RESULT_EXTRA_ERROR, error);

        if (getCardToEdit() != null) {
            intent.putExtra(RESULT_ORIGIN_CARD, getCardToEdit());
        }

        intent.putExtra(RESULT_EXTRA_IS_EDIT, isEdit);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * finishWithSuccess is the only caller that passes RESULT_OK in the code shown.
     */
    private void finishWithSuccess(AddEditCreditCardResponse response, boolean isEdit) {
        availablePaymentMethodsView.setSaveButtonClickable(true);
        progressLayout.setVisibility(View.GONE);
        finishWithResult(RESULT_OK, response, isEdit, null);
    }

    /**
     * After a successful add or edit, the account is fetched again so the session holds the
     * updated methods. The activity finishes successfully whether or not this fetch works, because
     * the save itself has already succeeded.
     */
    private void requestAccountRefresh(AddEditCreditCardResponse response, boolean isEdit) {
        new GetAccountRequest(
                getCredentialsOrLogin(), getCityId(), getClientInfo(), false,
                response1 -> onAccountReceived(response, isEdit, response1),
                error -> onAccountError(response, isEdit, error)).send();
    }

    private void onAccountReceived(AddEditCreditCardResponse response, boolean isEdit, GetAccountResponse account) {
        logger.debug("EditPaymentActivity: account received.");
        // The fresh account is stored in the session manager before finishing.
        ViaRiderApplication.getInstance().getSessionManager().setAccountResponse(account);
        finishWithSuccess(response, isEdit);
    }

    private void onAccountError(AddEditCreditCardResponse response, boolean isEdit, APIError error) {
        // A failed refresh is only logged; the saved method is still returned to the caller.
        logger.error("EditPaymentActivity: can't get account.", error);
        finishWithSuccess(response, isEdit);
    }

    /**
     * The environment and stage for the verification request come from the announcement's web-view
     * state.
     */
    private void requestWebVerification(InfraWebVerificationState state, PaymentMethodType paymentMethodType) {
        progressLayout.setVisibility(View.VISIBLE);
        new WebVerificationRequest(getClientInfo(), state.getEnv(), getCityId(), state.getStage(), LocaleUtils.getLocale(this), null,
                error -> onVerificationError(error),
                verification -> onVerificationResponse(paymentMethodType, verification)).send();
    }

    /**
     * Both a page URL and a success redirect URL are required. If either is empty, a server-error
     * dialog is shown instead of opening the page.
     */
    private void onVerificationResponse(PaymentMethodType type, WebVerificationResponse verification) {
        progressLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(verification.getUrl()) && !TextUtils.isEmpty(verification.getSuccessRedirectUrl())) {
            logger.debug("VerificationResponse: opening web verification page");
            startSlideActivityForResult(new Intent(this, WebVerificationActivity.class) {{
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", verification.getUrl());
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", verification.getTitle());
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", verification.getWebViewType());
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", verification.getSuccessRedirectUrl());
                putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS", getPhoneDetails());
                putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true);
                putStringArrayListExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS", verification.getJavaScriptAllowedDomains());
                putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE", "add_pm");
                putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_PM_TYPE", type.getServerName());
            }}, 50);
        } else {
            logger.error("VerificationResponse: no URLs specified");
            DialogUtils.showMessageDialog(this, getString(R.string.error_server), null);
        }
    }

    private void onVerificationError(APIError error) {
        progressLayout.setVisibility(View.GONE);
        showErrorDialog(error, null);
    }

    /**
     * Returns an empty list rather than null when the extra is missing, which lets onCreate go on
     * to load the bins.
     */
    private List<String> getCommuterBinsExtra() {
        return getIntent().hasExtra(EXTRA_CC_BINS) ?
                getIntent().getStringArrayListExtra(EXTRA_CC_BINS) : new ArrayList<>();
    }

    /**
     * Skipped silently when offline, and a failed request is only logged. In both cases the bins
     * keep their starting value.
     */
    private void loadCommuterBenefits() {
        if (!ConnectivityUtils.isConnected(this))
            return;

        new GetCommuterBenefitsRequest(getCredentialsOrLogin(), getCityId(), getClientInfo(),
                response -> handleCommuterBenefits(response),
                error -> logger.debug("fail to get ccbins")).send();
    }

    private void handleCommuterBenefits(GetCommuterBenefitsResponse response) {
        // Copies the server list into a new list held by the activity.
        commuterBenefitBins = new ArrayList<>(response.getCBBins());
    }

    /**
     * The list is stored in the inherited paymentMethods field that the analytics helpers below
     * read. A null or empty list hides the form and shows either a generic message, when there is
     * no error, or the error itself. The overlay is hidden either way.
     */
    private void onPaymentMethodsLoaded(@Nullable List<PaymentMethodInfo> paymentMethods, @Nullable Throwable e) {
        this.paymentMethods = paymentMethods;
        AnalyticsTracker.getInstance().trackAnalyticsLog(new PaymentMethodsLoadedEvent(hasZipRequiredCreditCard(this.paymentMethods),
                credentialsRepository.getCredentials().isPresent()));

        if (ListUtils.isEmpty(paymentMethods)) {
            cardInfoContainer.setVisibility(View.GONE);

            if (e == null)
                DialogUtils.showMessageDialog(this, getString(R.string.add_payment_method_error), null);
            else
                showErrorDialog(e, null);
        } else {
            availablePaymentMethodsView.showPaymentMethods(paymentMethods, this, getUserFullNameOrNull());
            cardInfoContainer.setVisibility(View.VISIBLE);
        }

        progressLayout.setVisibility(View.GONE);
    }

    private void trackCpfEvent(String blockerType, PaymentMethodType paymentMethodType, String action, String source) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new CpfEvent("add_pm_blocker", blockerType, accessFromScreen.getValue(), paymentMethodType.getServerName(), action, source));
    }

    /**
     * Without an announcement to show, only a server-error dialog appears. Confirming starts web
     * verification and tracks the choice; backing out is only tracked.
     */
    private void showCpfRequiredDialog(APIError error, PaymentMethodType paymentMethodType) {
        if (error != null && error.getAnnouncement() != null) {
            Announcement announcement = error.getAnnouncement();
            logger.debug("onErrorAddCreditCard" +
                    announcement.getBody());
            AnalyticsTracker.getInstance().trackAnalyticsLog(new CpfBlockerEvent("add_pm_blocker", "cpf_needed", accessFromScreen.getValue(), paymentMethodType.getServerName()));
            AnnouncementHelper.showAnnouncement(this, error.getAnnouncement(), new DefaultAnnouncementDialog.AnnouncementListener() {
                @Override
                public void onConfirm() {
                    requestWebVerification(announcement.getWebViewState(), paymentMethodType);
                    trackCpfEvent("cpf_needed", paymentMethodType, "add_cpf", "confirm");
                }

                @Override
                public void onBack() {
                    trackCpfEvent("cpf_needed", paymentMethodType, "ok", "back");
                }
            }, progressLayout, AccessFromScreenEnum.Account);


        } else {
            DialogUtils.showMessageDialog(this, getString(R.string.error_server), null);
        }
    }

    /**
     * If there is no form, the zip arguments fall back to false and "null", just as in
     * savePaymentMethod.
     */
    private void trackCardSave(@NonNull PaymentMethodInfo info, CreditCardFormData formData) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new CardSaveEvent("Billing", paymentMethods, info, paymentReady, accessFromScreen, ObjectUtils.resolveOrElse(() -> formData.hasBillingZip(), false), ObjectUtils.resolveOrElse(() -> formData.getBillingZip().toString(), "null")));
    }

    /**
     * Callers pass the billing-zip flag as isRegionSAvailable and the zip text as countryValue.
     */
    private void trackSaveAttempt(@NonNull PaymentMethodInfo info, boolean isRegionSAvailable, String countryValue) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new SaveAttemptEvent("Billing", paymentMethods, info, paymentReady, accessFromScreen, isRegionSAvailable, countryValue));
    }

    /**
     * Used for both success and failure of an addition. The result, origin, error type and error
     * code strings tell the two outcomes apart.
     */
    private void trackSaveResult(String cardDetails, String voucherCode, boolean isCCBin, String result, PaymentMethodInfo info, String origin, String errorType, String errorCode, boolean isRegionSAvailable, String countryValue) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new BillingAnalyticsLog(false, isCCBin, result, origin, errorType, errorCode, cardDetails, voucherCode, "Billing", paymentMethods, info, paymentReady, accessFromScreen, false, isRegionSAvailable, countryValue));
    }

    private void trackCardUpdateSuccess(PaymentMethodInfo info, PaymentMethodForInit init, String cardId, boolean isCCBin, String result, String voucherCode, boolean isRegionSAvailable, String countryValue) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new CardUpdateSuccessEvent(false, isCCBin, result, "onSuccess", "", "", cardId, voucherCode, "Billing", paymentMethods, info, paymentReady, accessFromScreen, false, isRegionSAvailable, countryValue));
    }

    /**
     * Runs only for the PAYPAL type. A throwable with a cause is reported as "onError", and one
     * without a cause as "onCanceled". A cancel request code takes the place of the message; for
     * example, a NonceCreationException with code 3 and no cause reports "onCanceled" and "3".
     */
    private void trackPayPalFailure(PaymentMethodInfo info, Throwable throwable, boolean isRegionSAvailable, String countryValue) {
        if (info != null && PaymentMethodType.PAYPAL.equals(info.getPaymentMethodType())) {
            Integer canceleRequestCode = throwable instanceof NonceCreationException &&
                    ((NonceCreationException) throwable).getCancelRequestCode() != null ?
                    ((NonceCreationException) throwable).getCancelRequestCode() : null;
            trackSaveResult("", "", false, "Fail", info, throwable.getCause() != null ? "onError" : "onCanceled",
                    "paypal sdk", canceleRequestCode == null ? throwable.getMessage() : String.valueOf(canceleRequestCode), isRegionSAvailable, countryValue);
        }
    }
}
