/*
 * Lists the rider's saved payment methods and handles adding, editing, removing them and choosing
 * a default. onCreate sets up the views and shows the progress layout. The first Google API client
 * callback, whether connected or failed, requests the city and then fetches the account;
 * showAccount sorts and filters that account and hands it to a CreditCardsAdapter, whose
 * PaymentMethodListener callbacks come back here. Those callbacks open EditPaymentMethodsActivity
 * or a web payment flow, both returning through onActivityResult, or they send server requests
 * that delete a card or update a persona's default. After a default changes, the user may be asked
 * to turn on auto refill and then auto renew. progressLayout is shared state: while it is visible
 * finish() does nothing, so response and error paths hide it before any finish call.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.forter.mobile.fortersdk.models.TrackType;
import com.google.android.gms.common.ConnectionResult;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import hannover.rider.R;
import via.rider.ViaRiderApplication;
import via.rider.adapters.CreditCardsAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.callbacks.BooleanListener;
import via.rider.callbacks.PaymentMethodListener;
import via.rider.callbacks.SearchResultListener;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.events.payment.AnalyticsEvent;
import via.rider.tracking.events.payment.DefaultCardFailureEvent;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.CannotDeleteCreditCardError;
import via.rider.frontend.error.CardDoesNotBelongToRiderError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.AddEditCreditCardRequest;
import via.rider.frontend.request.EditCreditCardRequest;
import via.rider.frontend.request.GetCommuterBenefitsRequest;
import via.rider.frontend.request.RemoveCreditCardRequest;
import via.rider.frontend.request.SetAutoRefillRequest;
import via.rider.frontend.request.SetAutoRenewRequest;
import via.rider.frontend.request.UpdatePersonaRequest;
import via.rider.frontend.request.WebVerificationRequest;
import via.rider.frontend.request.body.UpdatePersonaBody;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.DefaultCreditCardResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetCommuterBenefitsResponse;
import via.rider.frontend.response.SetAutoRefillResponse;
import via.rider.frontend.response.SetAutoRenewResponse;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.intents.PaymentFlowBuilder;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.PaymentMethodManager;
import via.rider.managers.PaymentMethodsCache;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.viewModel.CreditCardResultViewModel;
import via.rider.util.DialogUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.TrackingUtils;

/**
 * Basic abstract activity for activities that include payment methods (cards) list
 */
public abstract class BasePaymentMethodsActivity extends BasePaymentActivity implements PaymentMethodListener {
    private static final ViaLogger logger = ViaLogger.getLogger(BasePaymentMethodsActivity.class);

    /**
     * Intent extra keys read in onCreate: the profile flow is stored as an enum ordinal, the
     * persona as a serializable PersonaInfo and the entry screen as an AccessFromScreenEnum.
     * getAccessFromScreenExtra also reads FROM_SCREEN_EXTRA from the intent of whichever activity
     * hosts a web payment flow.
     */
    private final static String PROFILE_FLOW_TYPE_EXTRA = "via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA";
    private final static String PERSONA_INFO_EXTRA = "via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA";
    private final static String FROM_SCREEN_EXTRA = "via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA";

    /**
     * Request code used for EditPaymentMethodsActivity and for both web payment flows, so
     * onActivityResult handles all their results in one branch; other codes pass straight to
     * super.
     */
    private static final int ADD_EDIT_CARD_REQUEST_CODE = 4;

    // view model
    private CreditCardResultViewModel viewModel;

    protected RecyclerView recyclerView;
    private View cardShortInfoContainer;

    protected RelativeLayout progressLayout;

    /**
     * Last account drawn by showAccount, null until the first successful fetch. It is sent to the
     * edit screen as the user profile extra and is patched in place by updateRiderAccount after
     * auto refill or auto renew responses.
     */
    private GetAccountResponse account;
    /**
     * Filled asynchronously by loadCommuterBenefitBins; it stays null when the device was offline
     * in onCreate or the request failed, and then the edit screen gets no bins extra at all.
     */
    private ArrayList<String> commuterBenefitBins;
    protected View createButton;
    protected View paymentDefaultsLayout;
    /**
     * Shared by onApiClientConnected and onApiClientConnectionFailed; it starts true and is
     * cleared by whichever callback runs first.
     */
    private boolean firstConnect = true;
    /**
     * Null when the intent carries no flow extra, and always null when profiles are disabled,
     * because onCreate clears it at the end.
     */
    protected ProfileUtils.ProfilesFlow profileFlow;
    protected PersonaInfo personaInfo;
    /**
     * Replaced by a new adapter on each showAccount call; null before the first one, which is why
     * updateSelectedCard and askSetDefaultCard check it.
     */
    private CreditCardsAdapter cardsAdapter;

    // used when user set payment method to be default
    protected long defaultPaymentMethodId=-1;
    /**
     * Both snapshots are taken in changeDefaultCard just before the persona update request and are
     * only reported in DefaultCardFailureEvent. updatingPersonaId receives the value of
     * ProfileUtils.getDefaultPaymentMethodId for the persona being edited.
     */
    protected long updatingPersonaId=-1L;
    protected long updatingPaymentMethodId=-1L;
    protected AccessFromScreenEnum accessFromScreen = AccessFromScreenEnum.NotAvailable;

    /**
     * Binds the views, starts the commuter benefit bins request, reads the profile and screen
     * extras and logs the page view. The account itself is not loaded here; it waits for the API
     * client callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity-scoped view model; the web payment listeners use it to handle a saved card or
        // to track a failed save.
        viewModel = new ViewModelProvider(this).get(CreditCardResultViewModel.class);

        recyclerView = findViewById(R.id.rvCards);
        cardShortInfoContainer = findViewById(R.id.card_short_info_container);
        progressLayout = findViewById(R.id.progress_layout);

        // Only sends a request when the device is connected; the bins arrive later and are just
        // stored for the next edit or add screen.
        loadCommuterBenefitBins();

        // Progress stays visible until showAccount, an error listener or the offline path of
        // fetchAccount hides it. Until then, finish() is blocked.
        progressLayout.setVisibility(View.VISIBLE);

        createButton = findViewById(R.id.btnCreate);
        paymentDefaultsLayout = findViewById(R.id.includePaymentDefaultsLayout);
        // The payment defaults section is optional in the layout and is shown only when profiles
        // are enabled.
        if (paymentDefaultsLayout!=null) {
            paymentDefaultsLayout.setVisibility(!ProfileUtils.isProfilesEnabled() ?
                    View.GONE : View.VISIBLE);
        }

        if(getIntent().hasExtra(PROFILE_FLOW_TYPE_EXTRA)) {
            // The extra holds an ordinal that ProfileUtils.ProfilesFlow.getType maps back to the
            // enum; the EDIT_PERSONAL_PROFILE ordinal is only the getIntExtra fallback.
            profileFlow = ProfileUtils.ProfilesFlow.getType(getIntent().getIntExtra(
                    PROFILE_FLOW_TYPE_EXTRA,
                    ProfileUtils.ProfilesFlow.EDIT_PERSONAL_PROFILE.ordinal()));
        }
        if(getIntent().hasExtra(PERSONA_INFO_EXTRA)) {
            personaInfo = (PersonaInfo) getIntent().getSerializableExtra(PERSONA_INFO_EXTRA);
        }

        // Without an extra the screen counts as opened from Billing; getAccessFromScreenExtra uses
        // the same fallback for the web flow host.
        if (getIntent().hasExtra(FROM_SCREEN_EXTRA)) {
            accessFromScreen = (AccessFromScreenEnum) getIntent().getSerializableExtra(FROM_SCREEN_EXTRA);
        } else {
            accessFromScreen = AccessFromScreenEnum.Billing;
        }

        // Double-brace HashMap filled at construction; profile_type is null whenever no persona
        // was passed in the intent.
        AnalyticsLogger.logCustomProperty("addPaymentCardPageView",
                MParticle.EventType.Navigation,
                new HashMap<String, String>() {
                    {
                       put("access_from_screen", accessFromScreen.getValue());

                       put("profile_type", personaInfo != null ? personaInfo.getPersonaType().name() : null);
                    } });

        // Cleared after the extras are read, so with profiles disabled every later flow check sees
        // null and askSetNewCardAsDefault takes its no-flow branches.
        if (!ProfileUtils.isProfilesEnabled())
            profileFlow = null;
    }

    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public void onApiClientConnected(@Nullable Bundle bundle) {
        super.onApiClientConnected(bundle);

        logger.debug("onConnected()");
        // onApiClientConnected and onApiClientConnectionFailed share this flag. Whichever callback fires first
        // loads the city and account exactly once, so a later reconnect does not reload.
        if (firstConnect) {
            firstConnect = false;
            requestCity(new BooleanListener() {
                @Override
                public void onValueChanged(boolean value) {
                    reloadAccount(new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
                }
            }, new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
        }
    }

    /**
     * updateCardsUi runs at the end of every showAccount; getFlowType and isCardSelectable
     * configure each new adapter; onDefaultCardIdChanged is called from updateSelectedCard before
     * the adapter highlight changes.
     */
    public abstract void updateCardsUi();

    public abstract ProfileUtils.ProfilesFlow getFlowType();

    public abstract void onDefaultCardIdChanged(long cardId);

    public abstract boolean isCardSelectable();

    @Override
    public int getLayoutResId() {
        return R.layout.edit_credit_card_activity;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    public void finish() {
        if (progressLayout.getVisibility() == View.VISIBLE) {
            logger.debug("Progress is shown");
        } else {
            super.finish();
        }
    }

    @Override
    public void onPaymentMethodDeleted(final @NonNull PaymentMethodDetails deletedMethod) {
        confirmRemoveCard(deletedMethod);
    }

    @Override
    public void onApiClientConnectionFailed(@NonNull ConnectionResult connectionResult) {
        super.onApiClientConnectionFailed(connectionResult);

        logger.error("onConnectionFailed()");
        if (connectionResult.hasResolution()) {
            try {
                // The resolution result comes back through onActivityResult, which hands every
                // code other than ADD_EDIT_CARD_REQUEST_CODE to super.
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.error("connection failed: " + e);
            }
        } else {
            logger.error("onConnectionFailed() with error: " + connectionResult.getErrorCode());
        }

        if (firstConnect) {
            firstConnect = false;
            requestCity(new BooleanListener() {
                @Override
                public void onValueChanged(boolean value) {
                    reloadAccount(new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
                }
            }, new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
        }
    }

    @Override
    public void fetchAccount(@Nullable ResponseListener<GetAccountResponse> listener, @Nullable ErrorListener errorListener, @NonNull RequestFailureInvestigation failureInvestigation) {
        progressLayout.setVisibility(View.VISIBLE);
        if (!ConnectivityUtils.isConnected(this)) {
            progressLayout.setVisibility(View.GONE);
            DialogUtils.showNoConnectionDialog(this,
                    this::finishOnDialogClick);
            return;
        }
        super.fetchAccount(listener, new DelegatingErrorListener(errorListener), failureInvestigation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_EDIT_CARD_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // RESULT_OK without data does nothing, so no reload or default prompt happens
                    // in that case.
                    AddEditCreditCardResponse response = (AddEditCreditCardResponse)
                            data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD");
                    onEditCardResult(data, response);
                }
            } else if(data!=null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_ERROR")) {
                try {
                    throw (APIError) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_ERROR");
                } catch (CardDoesNotBelongToRiderError e) {
                    logger.error(e.getMessage());

                    if (data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD")) {
                        PaymentMethodDetails card = (PaymentMethodDetails) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD");

                        if (card != null) {
                            // The card the edit started from is checked against a fresh account
                            // before the ownership error is shown; no error listener is passed
                            // because DelegatingErrorListener already reports failures.
                            fetchAccount(response -> handleCardNotOwned(card, e, response),
                                    null,
                                    new RequestFailureInvestigation(getClass(), "onActivityResult"));
                        }
                    }
                } catch (AuthError e) {
                    AuthErrorHandler.handle(this, e);
                } catch (TException e) {
                    DialogUtils.showMessageDialog(this, e.getMessage(), null);
                } catch (APIError e) {
                    showErrorDialog(e, null);
                }
            }
        }

        // super runs for every request code, including ADD_EDIT_CARD_REQUEST_CODE after it has
        // been handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the fresh account in the session and hides progress, then searches it for the card
     * the edit started from. A match is a credit card with the same last four digits, or any
     * method with the same id, since && binds tighter than ||; on a match the list is redrawn and
     * no error is shown. Example: origin card id 12 ending 4242, fresh account holds credit card
     * id 15 ending 4242, so showAccount runs. With a null or empty method list neither the list
     * nor the dialog is shown.
     */
    private void handleCardNotOwned(@NonNull final PaymentMethodDetails originCard,
                                    @NonNull CardDoesNotBelongToRiderError error,
                                    @NonNull final GetAccountResponse response) {
        ViaRiderApplication.getInstance().getSessionManager().setRiderAccount(response.getRiderAccount());

        updateMParticleUser(response.getRiderAccount().getRiderProfile());

        ViaRiderApplication.getInstance().getSessionManager().setAccountResponse(response);
        progressLayout.setVisibility(View.GONE);
        if (response.getRiderAccount().getPaymentMethodDetails() != null &&
                !response.getRiderAccount().getPaymentMethodDetails().isEmpty()) {
            for (PaymentMethodDetails card : response.getRiderAccount().getPaymentMethodDetails()) {
                if (PaymentMethodType.CREDIT_CARD.equals(card.getPaymentMethod()) &&
                        card.getViewableCardDetails().getLastFourDigits().equals(originCard.getViewableCardDetails().getLastFourDigits()) ||
                        card.getId().equals(originCard.getId())) {
                    showAccount(response);
                    return;
                }
            }

            // Reached only when no card in a non-empty fresh list matched; the list is not redrawn
            // in this case.
            DialogUtils.showMessageDialog(this, error.getMessage(), null);
        }
    }

    protected void deleteCard(final @NonNull PaymentMethodDetails card) {
        // Offline, only the dialog is shown and progress is left as it was, so a later finish is
        // not blocked by this path.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            return;
        }

        progressLayout.setVisibility(View.VISIBLE);

        // Built before the request so the same event can be ended as a failure by
        // onCardDeleteError or as a success after the follow-up account fetch. resolveOrNull and
        // resolveOrElse keep methods without viewable card details from failing here; the commuter
        // benefit flag then falls back to FALSE.
        final AnalyticsEvent analyticEvent = new AnalyticsEvent(
                ObjectUtils.resolveOrNull(() -> card.getViewableCardDetails().getLastFourDigits()),
                ObjectUtils.resolveOrElse(() -> card.getViewableCardDetails().isCommuterBenefit(), Boolean.FALSE),
                card.getName(),
                card.getPaymentMethod().getServerName());

        new RemoveCreditCardRequest(getCredentialsOrLogin(), card.getId(), getCityId(), getClientInfo(),
                new DeleteCardListener(card, analyticEvent),
                error -> onCardDeleteError(analyticEvent, error)).
                send();
    }

    @Override
    public void onPaymentMethodSelected(final @NonNull PaymentMethodDetails paymentMethodDetails) {
        if (PaymentMethodType.APPLE_PAY.equals(paymentMethodDetails.getPaymentMethod())) {
            showApplePayUnsupported(paymentMethodDetails.getPaymentMethod());
        } else if (PaymentMethodType.GOOGLE_PAY.equals(paymentMethodDetails.getPaymentMethod())) {
            progressLayout.setVisibility(View.VISIBLE);

            PaymentRequest paymentRequest = new PaymentRequest(0, "USD", true, false);

            // ignoreElements drops the nonce value itself, so only completion or an error matters
            // here, and both handlers only hide the progress shown above.
            addDisposable(requestPaymentNonce(paymentRequest,
                    paymentMethodDetails.getPaymentMethod(),
                    PaymentAction.ADD_PAYMENT_METHOD,
                    null,
                    paymentMethodDetails.getPaymentProviderType())
                    .toObservable()
                    .ignoreElements()
                    .subscribe(() -> onGooglePayNonceGenerated(),
                            e -> onGooglePayCancelOrError(e)));
        } else if (PaymentMethodType.CREDIT_CARD.equals(paymentMethodDetails.getPaymentMethod()) ||
                PaymentMethodType.SEPA.equals(paymentMethodDetails.getPaymentMethod())) {
            // The configuration flag chooses between the web verification flow and
            // EditPaymentMethodsActivity; the FALSE fallback sends the user to the native screen.
            if (ObjectUtils.resolveOrElse(this::isWebPaymentForEdit, Boolean.FALSE)) {
                progressLayout.setVisibility(View.VISIBLE);

                // The server returns a verification URL for the web flow; both the error and the
                // success handler hide the progress shown above.
                new WebVerificationRequest(getClientInfo(), null, getCityId(),
                        "add_payment_method", LocaleUtils.getLocale(this), null,
                        this::onCardEditError,
                        response -> onCardEditWebVerification(paymentMethodDetails, response)).send();
            } else {
                openEditPaymentMethod(paymentMethodDetails);
            }
        }
    }

    private void openEditPaymentMethod(@Nullable PaymentMethodDetails toEdit) {
        // The card to edit and the last drawn account travel as extras; bins are added only when
        // at least one was loaded, so the edit screen must cope with their absence.
        Intent intent = new Intent(this, EditPaymentMethodsActivity.class);

        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT", toEdit);
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE", account);

        if (commuterBenefitBins != null &&
                !commuterBenefitBins.isEmpty()) {
            intent.putStringArrayListExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CC_BINS", commuterBenefitBins);
        }

        startSlideActivityForResult(intent, ADD_EDIT_CARD_REQUEST_CODE);
    }

    protected void reloadAccount(@Nullable RequestFailureInvestigation failureInvestigation) {
        // No caller error listener is needed: fetchAccount wraps null in DelegatingErrorListener,
        // which hides progress and shows the error.
        fetchAccount(new AccountRefreshListener(this),
                null,
                failureInvestigation);
    }

    /**
     * Full refresh path: the response updates the session, the analytics user and
     * PaymentMethodsCache before showAccount redraws the list, so other screens read the same
     * account the list shows.
     */
    private class AccountRefreshListener implements ResponseListener<GetAccountResponse> {
        private final Context context;

        public AccountRefreshListener(Context context) {
            this.context = context;
        }

        @Override
        public void onResponse(final GetAccountResponse response) {
            ViaRiderApplication.getInstance().getSessionManager().setAccountResponse(response);

            ViaRiderApplication.getInstance().getSessionManager().setRiderAccount(response.getRiderAccount());

            updateMParticleUser(response.getRiderAccount().getRiderProfile());

            PaymentMethodsCache.getInstance().update(response);

            showAccount(response);
        }
    }

    @Override
    public void onPaymentMethodEdited(@NonNull PaymentMethodDetails edited) {
        if (PaymentMethodType.APPLE_PAY.equals(edited.getPaymentMethod())) {
            showApplePayUnsupported(edited.getPaymentMethod());
        } else {
            askSetDefaultCard(edited);
        }
    }

    /**
     * Returns true only when the auto renew dialog was shown. The persona from the intent is
     * looked up again by id so its auto renew flag is current, falling back to the current
     * persona. When nothing is asked and this is a ChangePaymentMethodActivity, the screen
     * finishes here, which ends the default change chain.
     */
    private boolean askEnableAutoRenew() {
        PersonaInfo profileToEdit = personaInfo != null ?
                ProfileUtils.getPersonaById(personaInfo.getPersonaId()) :
                null;
        if (profileToEdit == null) {
            profileToEdit = ProfileUtils.getCurrentPersona();
        }

        if (profileToEdit != null && profileToEdit.isAutorenew()) {
            DialogUtils.showDialog(this, null,
                    getString(R.string.edit_card_enable_autorenew_viapass_for_new_default,
                            ViaRiderApplication.getInstance().getSessionManager().getPassName()),
                    getString(R.string.yes),
                    (dialog, which) -> {
                        logger.debug("enable auto renew - yes");
                        setAutoRenew(true);
                    },
                    getString(R.string.no),
                    (dialog, which) -> {
                        logger.debug("enable auto renew - no");
                        setAutoRenew(false);
                    }, false);

            return true;
        } else if (this instanceof ChangePaymentMethodActivity) {
            finish();
        }

        return false;
    }

    /**
     * Same persona lookup as askEnableAutoRenew; returns true only when the auto refill dialog was
     * shown. Either answer sends a request whose response or error path then asks about auto
     * renew, so the two questions come one after the other.
     */
    private boolean askEnableAutoRefill() {
        PersonaInfo profileToEdit = personaInfo != null ?
                ProfileUtils.getPersonaById(personaInfo.getPersonaId()) :
                null;
        if (profileToEdit == null) {
            profileToEdit = ProfileUtils.getCurrentPersona();
        }

        if (profileToEdit != null && profileToEdit.isAutorefill()) {
            DialogUtils.showDialog(this, null, getString(R.string.edit_card_enable_autorefill_for_new_default),
                    getString(R.string.yes),
                    (dialog, which) -> {
                        logger.debug("enable auto refill - yes");
                        setAutoRefill(true);
                    },
                    getString(R.string.no),
                    (dialog, which) -> {
                        logger.debug("enable auto refill - no");
                        setAutoRefill(false);
                    }, false);

            return true;
        }

        return false;
    }

    private void setAutoRenew(final boolean enabled) {
        // Offline, a no-connection dialog is shown whose button finishes the activity; progress is
        // not touched on that path.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this,
                    this::finishOnDialogClick);
            return;
        }
        AnalyticsLogger.logCustomProperty(enabled ? "enable_via_pass_auto_renew"
                        : "disable_via_pass_auto_renew",
                MParticle.EventType.Other,
                new HashMap<String, String>() {
                    {
                        // The ride id is logged only when the screen was started from a ride that
                        // has an id; otherwise the literal string "null" is sent.
                        put("ride_id",
                                isStartedInRide() && rideRepository.getRideId().isPresent() ? String.valueOf(rideRepository.getRideId().orElse(null)) : "null");
                    }});

        progressLayout.setVisibility(View.VISIBLE);

        // Unlike SetAutoRefillRequest, the enabled flag comes before the city id in this
        // constructor.
        new SetAutoRenewRequest(getCredentialsOrLogin(),
                enabled,
                getCityId(),
                getClientInfo(),
                new SetAutoRenewListener(),
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(@NonNull APIError error) {
                        try {
                            throw error;
                        } catch (AuthError e) {
                            AuthErrorHandler.handle(BasePaymentMethodsActivity.this, e);
                        } catch (APIError e) {
                            showErrorDialog(e, null);
                        }
                        // Progress is hidden before finish because finish is a no-op while the
                        // progress layout is visible.
                        progressLayout.setVisibility(View.GONE);
                        if (BasePaymentMethodsActivity.this instanceof ChangePaymentMethodActivity) {
                            finish();
                        }
                    }
                }).send();
    }

    private void setAutoRefill(final boolean enabled) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this,
                    this::finishOnDialogClick);
            return;
        }
        AnalyticsLogger.logCustomProperty(enabled ? "enable_ride_credit_auto_refill" :
                        "disable_ride_credit_auto_refill",
                MParticle.EventType.Other,
                new HashMap<String, String>() {
                    {
                        put("ride_id",
                                isStartedInRide() && rideRepository.getRideId().isPresent() ? String.valueOf(rideRepository.getRideId().orElse(null)) : "null");
                    }});

        progressLayout.setVisibility(View.VISIBLE);

        // Argument order differs from SetAutoRenewRequest: city id first, then the enabled flag.
        // Errors go to AutoRefillErrorListener so the auto renew question still follows a failed
        // refill change.
        new SetAutoRefillRequest(getCredentialsOrLogin(),
                getCityId(),
                enabled,
                getClientInfo(),
                null,
                new SetAutoRefillListener(),
                new AutoRefillErrorListener(this)).send();
    }

    /**
     * Success path of a card removal. It forgets the removed card as the local default, then
     * fetches the account so onDefaultCardChanged can redraw the list, end the analytics event and
     * show any server message. If that fetch fails, the event is still ended as a success, since
     * the removal itself went through.
     */
    private class DeleteCardListener implements ResponseListener<DefaultCreditCardResponse>{
        private final PaymentMethodDetails card;
        private final AnalyticsEvent analyticEvent;

        DeleteCardListener(final @NonNull PaymentMethodDetails card, final @NonNull AnalyticsEvent analyticEvent) {
            this.card = card;
            this.analyticEvent = analyticEvent;
        }

        @Override
        public void onResponse(final DefaultCreditCardResponse response) {
            progressLayout.setVisibility(View.GONE);
            // the removed card can no longer be the default one
            if (defaultPaymentMethodId==card.getId()) {
                defaultPaymentMethodId =-1;
            }

            fetchAccount(response1 -> onDefaultCardChanged(response1, card, response, analyticEvent),
                    error -> finishAnalyticsEvent(analyticEvent),
                    new RequestFailureInvestigation(DeleteCardListener.class, "onActivityResult"));
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Ends and sends the analytics event as a failure before dispatching the error;
     * CannotDeleteCreditCardError shows the server's own message rather than the generic error
     * dialog.
     */
    private void onCardDeleteError(AnalyticsEvent analyticEvent, APIError error) {
        analyticEvent.end();
        analyticEvent.setSuccess(false);
        AnalyticsTracker.getInstance().trackAnalyticsLog(analyticEvent);
        try {
            throw error;
        } catch (AuthError e) {
            AuthErrorHandler.handle(this, e);
        } catch (CannotDeleteCreditCardError e) {
            DialogUtils.showMessageDialog(this, e.getMessage(), null);
        } catch (APIError e) {
            showErrorDialog(e, null);
        }
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Wraps every account fetch error listener. The caller's delegate runs first, then progress is
     * hidden and the error is shown, so callers never need to hide progress or show the error
     * themselves.
     */
    private class DelegatingErrorListener implements ErrorListener {
        private final ErrorListener delegate;

        DelegatingErrorListener(@Nullable ErrorListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onErrorResponse(@NonNull APIError error) {
            if (delegate != null) {
                delegate.onErrorResponse(error);
            }

            progressLayout.setVisibility(View.GONE);

            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(BasePaymentMethodsActivity.this, e);
            } catch (APIError e) {
                showErrorDialog(e, null);
            }
        }
    }

    /**
     * Patches the stored account with the returned rider account, hides progress and continues the
     * chain with the auto renew question.
     */
    private class SetAutoRefillListener implements ResponseListener<SetAutoRefillResponse> {
        @Override
        public void onResponse(SetAutoRefillResponse response) {
            updateRiderAccount(response.getRiderAccount());

            progressLayout.setVisibility(View.GONE);

            askEnableAutoRenew();
        }
    }

    /**
     * Last step of the auto feature chain: after patching the stored account and hiding progress,
     * a ChangePaymentMethodActivity closes.
     */
    private class SetAutoRenewListener implements ResponseListener<SetAutoRenewResponse> {
        @Override
        public void onResponse(SetAutoRenewResponse response) {
            updateRiderAccount(response.getRiderAccount());

            progressLayout.setVisibility(View.GONE);

            if (BasePaymentMethodsActivity.this instanceof ChangePaymentMethodActivity) {
                finish();
            }
        }
    }

    /**
     * Used for the commuter benefit bins request; auth errors go to AuthErrorHandler, others to
     * the standard error dialog, then progress is hidden.
     */
    private class GenericErrorListener implements ErrorListener {
        private GenericErrorListener(Activity activity) {
        }

        @Override
        public void onErrorResponse(@NonNull APIError error) {
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(BasePaymentMethodsActivity.this, e);
            } catch (APIError e) {
                showErrorDialog(e, null);
            }
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * For non-auth errors the dialog's button continues with the auto renew question, so a failed
     * refill change does not skip it; after an auth error the chain stops.
     */
    private class AutoRefillErrorListener implements ErrorListener {
        private AutoRefillErrorListener(Activity activity) {
        }

        @Override
        public void onErrorResponse(@NonNull APIError error) {
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(BasePaymentMethodsActivity.this, e);
            } catch (APIError e) {
                showErrorDialog(e, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        askEnableAutoRenew();
                    }
                });
            }
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called after a removal with the fresh account, the removed card and the removal response. It
     * updates the session, analytics user and cache, redraws, and ends the event as a success.
     * isDefault is read from the card as it was before removal, so removing the default card leads
     * to the auto refill and renew questions. With a server message, those questions and, when no
     * methods remain, finish all wait for the dialog button.
     */
    private void onDefaultCardChanged(final @NonNull GetAccountResponse userProfile,
                                      final @NonNull PaymentMethodDetails setDefaultCard,
                                      final @NonNull DefaultCreditCardResponse response,
                                      final @Nullable AnalyticsEvent defaultEvent) {
        ViaRiderApplication.getInstance().getSessionManager().setRiderAccount(userProfile.getRiderAccount());

        updateMParticleUser(userProfile.getRiderAccount().getRiderProfile());

        ViaRiderApplication.getInstance().getSessionManager().setAccountResponse(userProfile);

        PaymentMethodsCache.getInstance().update(userProfile);

        showAccount(userProfile);

        if (defaultEvent != null) {
            defaultEvent.end();
            defaultEvent.setSuccess(true);
            AnalyticsTracker.getInstance().trackAnalyticsLog(defaultEvent);
        }
        if (TextUtils.isEmpty(response.getMessage())) {
            if (setDefaultCard.isDefault()) {
                askEnableAutoFeatures();
            }
        } else {
            DialogUtils.showMessageDialog(this,
                    response.getMessage(),
                    (dialog, which) -> {
                        if (setDefaultCard.isDefault()) {
                            askEnableAutoFeatures();
                        }
                        if (userProfile.getRiderAccount().getPaymentMethodDetails() == null ||
                                userProfile.getRiderAccount().getPaymentMethodDetails().isEmpty()) {
                            // Closing when the account has no payment methods left; progress is
                            // already hidden by showAccount, so finish is not blocked.
                            finish();
                        }
                });
        }
    }

    /**
     * show/hide UI elements relative to selected card
     * @param creditCard card details for registered user, could be null
     */
    protected void showAccount(final GetAccountResponse creditCard) {
        // A null response is ignored completely, so progress stays visible and finish stays
        // blocked. The response's own method list is sorted in place into ascending id order,
        // which also changes the list held in the session.
        if (creditCard != null) {
            account = creditCard;
            if (creditCard.getRiderAccount().getPaymentMethodDetails()!=null &&
                    !account.getRiderAccount().getPaymentMethodDetails().isEmpty()) {
                Collections.sort(account.getRiderAccount().getPaymentMethodDetails(), new Comparator<PaymentMethodDetails>() {
                    @Override
                    public int compare(PaymentMethodDetails s1, PaymentMethodDetails s2) {
                        return Long.valueOf(s1.getId() - s2.getId()).intValue();
                    }
                });
            }

            // The create button is only ever disabled here, when neither an explicit nor a persona
            // default exists.
            if (createButton!=null && getEffectiveDefaultId()==-1L) {
                createButton.setEnabled(false);
            }

            // the personal profile of a profiles flow doesn't list corporate-only payment methods
            List<PaymentMethodDetails> resultingCardList = new ArrayList<>();
            // The filter applies only to a personal persona inside a profile flow; methods without
            // viewable card details are always kept, and every method is kept in every other case.
            if (personaInfo!=null && personaInfo.getPersonaType() == PersonaType.PERSONAL && profileFlow != null &&
                    account.getRiderAccount().getPaymentMethodDetails() != null) {
                for (PaymentMethodDetails paymentMethod : account.getRiderAccount().getPaymentMethodDetails()) {
                    if (paymentMethod.getViewableCardDetails() == null || (paymentMethod.getViewableCardDetails() != null && !paymentMethod.getViewableCardDetails().isCorporateOnly())) {
                        resultingCardList.add(paymentMethod);
                    }
                }
            } else if (account.getRiderAccount().getPaymentMethodDetails() != null) {
                resultingCardList.addAll(account.getRiderAccount().getPaymentMethodDetails());
            }

            //Google Pay must be at the top
            Collections.sort(resultingCardList, (paymentMethod1, paymentMethod2) ->
                    PaymentMethodType.GOOGLE_PAY.equals(paymentMethod1.getPaymentMethod()) ? Integer.MIN_VALUE : 0);

            // A new adapter is built on each call and receives the effective default id as its
            // selected item.
            cardsAdapter = new CreditCardsAdapter(this,
                    getFlowType(),
                    resultingCardList,
                    getEffectiveDefaultId(),
                    this);
            cardsAdapter.setSelectable(isCardSelectable());

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(cardsAdapter);

            // Hiding progress here is what unblocks finish after the initial load and after every
            // refresh.
            progressLayout.setVisibility(View.GONE);

            cardShortInfoContainer.setVisibility(View.VISIBLE);

            updateCardsUi();
        }
    }

    /**
     * Gets the default cardId based on profile flows
     * @return defaultPaymentMethodId or the persona defaultPaymentMethodId
     */
    private long getEffectiveDefaultId() {
        // An explicit selection wins. Only when none is set (-1) in an edit or new profile flow
        // with a persona is the persona's stored default used. Example: no selection, edit flow,
        // persona 7 whose default is 42 gives 42; without a profile flow it stays -1.
        if (defaultPaymentMethodId == -1 && (ProfileUtils.isEditProfileFlow(profileFlow) ||
                ProfileUtils.isNewProfileFlow(profileFlow)) &&
                personaInfo != null) {
            return ProfileUtils.getDefaultPaymentMethodId(personaInfo.getPersonaId());
        }

        return defaultPaymentMethodId;
    }

    public void setAsDefaultCard(@NonNull PaymentMethodDetails card) {
        // Public entry point; no Apple Pay nonce is ever passed from here, so changeDefaultCard
        // sends no nonce details on this path.
        changeDefaultCard(card, null);
    }

    /**
     * Offline, only a dialog is shown. The persona from the intent takes priority over the current
     * persona; with neither, no request is sent.
     */
    private void changeDefaultCard(final @NonNull PaymentMethodDetails paymentMethodDetails,
                                   @Nullable String applePaymentMethodNonce) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            return;
        }

        PersonaInfo profileToEdit = ProfileUtils.getCurrentPersona();
        if (personaInfo != null) {
            profileToEdit = personaInfo;
        } else if (profileToEdit == null) {
            profileToEdit = null;
        }

        if (profileToEdit != null & paymentMethodDetails != null) {
            // Choosing the persona's current default sends a null default id, any other method
            // sends its own id. Example: persona default 42, choosing 42 sends null, choosing 57
            // sends 57.
            Long defaultId = paymentMethodDetails.getId().equals(profileToEdit.getDefaultPaymentMethodId()) ?
                    null :
                    paymentMethodDetails.getId();

            progressLayout.setVisibility(View.VISIBLE);

            // A copy of the persona with only the default payment method replaced; email, type and
            // both auto flags are carried over unchanged.
            PersonaInfo profileInfo = new PersonaInfo(profileToEdit.getPersonaId(),
                    profileToEdit.getEmail(),
                    defaultId,
                    profileToEdit.getPersonaType(),
                    profileToEdit.isAutorenew(),
                    profileToEdit.isAutorefill());

            updatingPersonaId = ProfileUtils.getDefaultPaymentMethodId(profileToEdit.getPersonaId());
            updatingPaymentMethodId = paymentMethodDetails.getId();

            BaseRequest<UpdatePersonaResponse, UpdatePersonaBody> request = new UpdatePersonaRequest(
                    getCredentialsOrLogin(), getCityId(), getClientInfo(), profileInfo,
                    !TextUtils.isEmpty(applePaymentMethodNonce) ? new NonceDetails(applePaymentMethodNonce,
                            paymentMethodDetails.getPaymentMethod()) : null,
                    new ChangeDefaultCardListener(paymentMethodDetails),
                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull APIError error) {
                            // The failure event needs viewable card details, so methods without
                            // them are not tracked; the error is still shown and progress hidden.
                            if (paymentMethodDetails.getViewableCardDetails() != null) {
                                AnalyticsTracker.getInstance().trackAnalyticsLog(new DefaultCardFailureEvent(paymentMethodDetails.getViewableCardDetails().getLastFourDigits(),
                                        paymentMethodDetails.getViewableCardDetails().isCommuterBenefit(),
                                        paymentMethodDetails.getName(),
                                        "Fail", personaInfo,
                                        updatingPersonaId,
                                        updatingPaymentMethodId));
                            }
                            try {
                                throw error;
                            } catch (AuthError e) {
                                AuthErrorHandler.handle(BasePaymentMethodsActivity.this, e);
                            } catch (APIError e) {
                                showErrorDialog(e, null);
                            }
                            progressLayout.setVisibility(View.GONE);
                        }
                    });

            request.send();
        }
    }

    private class ChangeDefaultCardListener implements ResponseListener<UpdatePersonaResponse> {
        private final @NonNull PaymentMethodDetails paymentMethodDetails;

        ChangeDefaultCardListener(final @NonNull PaymentMethodDetails paymentMethodDetails) {
            this.paymentMethodDetails = paymentMethodDetails;
        }

        @Override
        public void onResponse(final UpdatePersonaResponse updatePersonaResponse) {
            ViaRiderApplication.getInstance()
                    .getSessionManager()
                    .setPersonas(updatePersonaResponse.getPersonas());
            if (paymentMethodDetails.getViewableCardDetails() != null) {
                AnalyticsTracker.getInstance().trackAnalyticsLog(new DefaultCardFailureEvent(paymentMethodDetails.getViewableCardDetails().getLastFourDigits(),
                        paymentMethodDetails.getViewableCardDetails().isCommuterBenefit(),
                        paymentMethodDetails.getName(),
                        "Fail", personaInfo,
                        updatingPersonaId,
                        updatingPaymentMethodId));
            }
            updateSelectedCard(paymentMethodDetails);
            reloadAccount(new RequestFailureInvestigation(getClass(), "changeDefaultCard"));
            // reloadAccount has just shown progress through fetchAccount; hiding it right away
            // keeps the finish calls that may follow from being blocked while the refresh is in
            // flight.
            progressLayout.setVisibility(View.GONE);

            if (PaymentMethodType.CREDIT_CARD.equals(paymentMethodDetails.getPaymentMethod())) {
                if (TextUtils.isEmpty(updatePersonaResponse.getMessage())) {
                    askEnableAutoFeatures();
                } else {
                    DialogUtils.showMessageDialog(BasePaymentMethodsActivity.this,
                            updatePersonaResponse.getMessage(),
                            (dialog, which) -> askEnableAutoFeatures());
                }
            } else if (BasePaymentMethodsActivity.this instanceof ChangePaymentMethodActivity) {
                finish();
            }
        }
    }

    /**
     * The subclass hook runs even when no adapter exists yet; the adapter highlight is updated
     * only once showAccount has built one.
     */
    protected void updateSelectedCard(PaymentMethodDetails changedCard) {
        onDefaultCardIdChanged(changedCard.getId());
        if (cardsAdapter != null) cardsAdapter.setSelectedId(changedCard.getId());
    }

    @CallSuper
    protected void onEditCardResult(@NonNull Intent intent, AddEditCreditCardResponse addEditCreditCardResponse) {
        if (intent.getBooleanExtra(
                "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT", false)) { // Getting edit card flow data
            reloadAccount(new RequestFailureInvestigation(getClass(), "onEditCardResult::RESULT_EXTRA_IS_EDIT"));
            DialogUtils.showMessageDialog(this, addEditCreditCardResponse.getMessage(), null);
        } else {
            reloadAccount(new RequestFailureInvestigation(getClass(), "onEditCardResult::else"));
            askSetNewCardAsDefault(addEditCreditCardResponse.getPaymentMethodDetails());
        }
    }

    private void askSetNewCardAsDefault(@Nullable PaymentMethodDetails newCard) {
        // Runs only in the set-default flow or with no flow. With no flow and several personas,
        // only an informational dialog is shown; with no flow and exactly one persona, or with a
        // flow and a persona whose type is known, a yes or no prompt is shown. Commuter benefit
        // credit cards get their own texts. When no message applies, for example a flow without a
        // persona, nothing is shown.
        if (ProfileUtils.isSetDefaultFlow(profileFlow) || profileFlow == null) {

            String message = null;
            if (profileFlow == null && ProfileUtils.getPersonasCount() > 1) {
                DialogUtils.showDialog(this,
                        null,
                        newCard != null && PaymentMethodType.CREDIT_CARD.equals(newCard.getPaymentMethod()) &&
                                newCard.getViewableCardDetails() != null &&
                                newCard.getViewableCardDetails().isCommuterBenefit() ?
                                getString(R.string.edit_card_set_new_as_default_cb_notification) :
                                getString(R.string.edit_card_set_new_as_default_notification),
                        getString(R.string.got_it), null, null, null, true);
            } else {
                if (profileFlow == null && ProfileUtils.getPersonasCount() == 1) {
                    message = newCard != null && PaymentMethodType.CREDIT_CARD.equals(newCard.getPaymentMethod()) &&
                            newCard.getViewableCardDetails() != null &&
                            newCard.getViewableCardDetails().isCommuterBenefit() ?
                            getString(R.string.edit_card_set_new_as_default_cb) :
                            getString(R.string.edit_card_set_new_as_default);
                } else if (profileFlow != null && personaInfo != null && personaInfo.getPersonaType() != null) {
                    int messageId = newCard != null && PaymentMethodType.CREDIT_CARD.equals(newCard.getPaymentMethod()) &&
                            newCard.getViewableCardDetails() != null &&
                            newCard.getViewableCardDetails().isCommuterBenefit() ?
                            R.string.edit_card_set_new_as_default_cb_profile :
                            R.string.edit_card_set_new_as_default_profile;
                    // The persona type's display text is lowercased before insertion, so a type
                    // text "Business" reads as "business" inside the sentence.
                    message = String.format(getString(messageId),
                            getString(personaInfo.getPersonaType().getTextId()).toLowerCase());
                }

                if (!TextUtils.isEmpty(message)) {
                    DialogUtils.showDialog(this, null, message,
                            getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    logger.debug("showAskSetCardToDefault, enable auto refill - yes: " + profileFlow);
                                    setAsDefaultCard(newCard);
                                }
                            },
                            getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    logger.debug("enable auto refill - no");
                                }
                            }, false);
                }
            }
        }
    }

    /**
     * Auto refill is asked first; auto renew is asked here only when no refill dialog appeared,
     * otherwise it is asked later by the refill response or error listener.
     */
    protected void askEnableAutoFeatures() {
        if (!askEnableAutoRefill()) {
            askEnableAutoRenew();
        }
    }

    private void askSetDefaultCard(@NonNull PaymentMethodDetails paymentMethod) {
        // Only the set-default flow asks for confirmation and sends a request; every other flow
        // just moves the local highlight.
        if (ProfileUtils.isSetDefaultFlow(profileFlow)) {
            String message = getString(R.string.edit_card_set_default_confirmation);
            // Credit cards, and methods with no type, get the generic confirmation, replaced by
            // personal or business wording when several personas exist and a persona was passed
            // in.
            if (paymentMethod.getPaymentMethod() == null ||
                    PaymentMethodType.CREDIT_CARD.equals(paymentMethod.getPaymentMethod())) {
                if (ProfileUtils.hasMultiplePersonas()) {
                    if (personaInfo != null) {
                        int resId = personaInfo.getPersonaType() == PersonaType.PERSONAL ?
                                R.string.edit_card_set_default_personal_confirmation :
                                R.string.edit_card_set_default_business_confirmation;
                        message = getString(resId);
                    }
                }
            } else {
                // For other types such as Google Pay, a warning replaces the confirmation when the
                // persona has auto refill or auto renew on but the matching feature toggle is off;
                // the refill warning is checked first and wins.
                PersonaInfo profileToShow = null;
                if (personaInfo != null) {
                    profileToShow = ProfileUtils.getPersonaById(personaInfo.getPersonaId());
                }
                if (profileToShow == null) {
                    profileToShow = ProfileUtils.getCurrentPersona();
                }
                if (profileToShow != null) {
                    String paymentMethodName = ProfileUtils.getPaymentMethodName(paymentMethod);
                    if (profileToShow.isAutorefill() && !featureToggleRepository.isAutoRefillWithGooglePayEnabled()) {
                        message = getString(R.string.pm_cant_autorefill_ride_credit_warning, paymentMethodName);
                    } else if (profileToShow.isAutorenew() && !featureToggleRepository.isAutoRenewWithGooglePayEnabled()) {
                        message = getString(R.string.pm_cant_autorenew_viapass_warning, paymentMethodName);
                    }
                }
            }

            DialogUtils.showDialog(this, null, message, getString(R.string.yes),
                    (dialog, which) -> onSetDefaultConfirmed(paymentMethod, dialog, which),
                    getString(R.string.no),
                    (dialog, which) -> logger.debug("Change default card denied"), false);
        } else {
            // Before the first showAccount there is no adapter, so the choice is dropped,
            // including the subclass hook.
            if (cardsAdapter != null) {
                updateSelectedCard(paymentMethod);
            }
        }
    }

    private void onSetDefaultConfirmed(@NonNull PaymentMethodDetails card, DialogInterface dialog, int which) {
        logger.debug("askSetDefaultCard, Change default card confirmed: " + profileFlow);
        setAsDefaultCard(card);
    }

    /**
     * The removal click is tracked before any dialog. Credit cards without viewable details get no
     * dialog at all, and every non-credit-card type uses the edit_card_remove_confirmation_gpay
     * text.
     */
    private void confirmRemoveCard(@NonNull PaymentMethodDetails selectedCard) {
        trackRemoveCardClick(selectedCard);
        switch (selectedCard.getPaymentMethod()) {
            case CREDIT_CARD:
                if (selectedCard.getViewableCardDetails() != null) {
                    confirmRemoveCardDialog(selectedCard,
                            getString(R.string.edit_card_remove_confirmation,
                                    selectedCard.getViewableCardDetails().getLastFourDigits()));
                }
                break;
            default:
                confirmRemoveCardDialog(selectedCard, getString(R.string.edit_card_remove_confirmation_gpay));
                break;
        }
    }

    private void trackRemoveCardClick(final @NonNull PaymentMethodDetails paymentMethodDetails) {
        // profile_type joins the types of every persona whose default is this method, for example
        // "PERSONAL, SELF_BUSINESS", and is empty when none match or the session holds no account.
        // default_pm_type becomes the string "null" when the current default cannot be resolved.
        final GetAccountResponse accountUserCache = ViaRiderApplication.getInstance().getSessionManager().getAccountResponse();

        List<PersonaInfo> personaInfoList = ObjectUtils.resolveOrNull(() -> accountUserCache.getPersonas().getPersonas());

        List<String> profileTypes = new ArrayList<String>();

        if (personaInfoList != null) {
            for(PersonaInfo personaInfo: personaInfoList){
                if(paymentMethodDetails.getId().equals(personaInfo.getDefaultPaymentMethodId())){
                    profileTypes.add(personaInfo.getPersonaType().name());
                }
            }
        }

        String defaultPaymentMethodType = ObjectUtils.resolveOrElse(() -> ProfileUtils.getCurrentPaymentDetails().getPaymentMethod().getServerName(), "null");

        AnalyticsLogger.logCustomProperty("removePaymentCard_click", MParticle.EventType.Transaction,
                new HashMap<String, String>() {
                    {
                        put("pm_type", paymentMethodDetails.getPaymentMethod().getServerName());
                        put("origin", "Billing");
                        put("display_name", paymentMethodDetails.getName());
                        put("profile_type", TextUtils.join(", ",profileTypes));
                        put("default_pm_type", defaultPaymentMethodType);
                    }});
    }

    private void confirmRemoveCardDialog(@NonNull PaymentMethodDetails selectedCard, @NonNull String sureText) {
        // Removal happens only on yes; no just logs and leaves the list unchanged.
        DialogUtils.showDialog(this, null, sureText, getString(R.string.yes),
                (dialog, which) -> onRemoveCardConfirmed(selectedCard, dialog, which),
                getString(R.string.no),
                (dialog, which) -> logger.debug("Remove card denied"), false);
    }

    private void onRemoveCardConfirmed(@NonNull PaymentMethodDetails card, DialogInterface dialog, int which) {
        logger.debug("Remove card confirmed");
        deleteCard(card);
    }

    private void loadCommuterBenefitBins() {
        // Offline, the bins are silently skipped for the whole life of this screen, as nothing
        // requests them again.
        if (!ConnectivityUtils.isConnected(this)) {
            return;
        }

        new GetCommuterBenefitsRequest(getCredentialsOrLogin(), getCityId(), getClientInfo(),
                new ResponseListener<GetCommuterBenefitsResponse>() {
                    @Override
                    public void onResponse(GetCommuterBenefitsResponse response) {
                        // Copied into an ArrayList because putStringArrayListExtra requires that
                        // type when the bins are passed to the edit screen.
                        commuterBenefitBins = new ArrayList<>(response.getCBBins());
                    }
                }, new GenericErrorListener(this)).send();

    }

    /**
     * Only patches an account already drawn by showAccount and re-sorts it by id; the list on
     * screen is not redrawn here.
     */
    private void updateRiderAccount(@Nullable RiderAccount riderAccount) {
        if (account != null && riderAccount != null) {
            account.setRiderAccount(riderAccount);
            Collections.sort(account.getRiderAccount().getPaymentMethodDetails(),
                    new Comparator<PaymentMethodDetails>() {
                        @Override
                        public int compare(PaymentMethodDetails s1, PaymentMethodDetails s2) {
                            return Long.valueOf(s1.getId() - s2.getId()).intValue();
                        }
                    });
        }
    }

    @Override
    public void onAddPaymentMethodClicked() {
        if (ObjectUtils.resolveOrElse(this::isWebPaymentForAdd, Boolean.FALSE)) {
            progressLayout.setVisibility(View.VISIBLE);

            new WebVerificationRequest(getClientInfo(), null, getCityId(),
                    "add_payment_method", LocaleUtils.getLocale(this), null,
                    this::onAddCardError,
                    this::onAddCardWebVerification).send();
        } else {
            openAddPaymentMethod();
        }
    }

    /**
     * The persona extras depend on the caller: a profile flow with a persona passes its id and
     * type, a ChangePaymentMethodActivity without one passes SELF_BUSINESS as the type only, and
     * otherwise none are sent.
     */
    private void openAddPaymentMethod() {
        TrackingUtils.trackEvent(TrackType.TAP, "ADD_PAYMENT_METHOD");
        Intent intent = new Intent(this, EditPaymentMethodsActivity.class);
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE", account);

        if (commuterBenefitBins != null &&
                !commuterBenefitBins.isEmpty()) {
            intent.putStringArrayListExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CC_BINS", commuterBenefitBins);
        }

        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN", accessFromScreen);

        if (profileFlow != null && personaInfo != null) {
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID", personaInfo.getPersonaId());
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE", personaInfo.getPersonaType());
        } else if (this instanceof ChangePaymentMethodActivity){
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE", PersonaType.SELF_BUSINESS);
        }
        startSlideActivityForResult(intent, ADD_EDIT_CARD_REQUEST_CODE);
    }


    /**
     * Both read the same configuration flag; callers wrap them in ObjectUtils.resolveOrElse with
     * FALSE as the fallback.
     */
    private Boolean isWebPaymentForAdd() {
        return getRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor();
    }

    private Boolean isWebPaymentForEdit() {
        return getRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor();
    }

    /**
     * Hides the progress shown before the web verification request, then reports and logs the
     * failure.
     */
    private void onAddCardError(@NonNull APIError error) {
        progressLayout.setVisibility(View.GONE);

        showErrorDialog(error, null);

        logger.error(BasePaymentMethodsActivity.class.getSimpleName() + " onAddCard.onError:", error);
    }

    private void onCardEditError(@NonNull APIError error) {
        progressLayout.setVisibility(View.GONE);

        showErrorDialog(error, null);

        logger.error(BasePaymentMethodsActivity.class.getSimpleName() + " onCardEdit.onError:", error);
    }

    /**
     * An empty URL only shows a server error. Otherwise a listener is registered on the
     * PaymentMethodManager singleton before the payment flow starts, so it is in place when the
     * flow reports a nonce. The listener receives the activity hosting the flow and sends the add
     * request with that activity's credentials and extras, for the current persona rather than the
     * one passed in the intent.
     */
    private void onAddCardWebVerification(@NonNull WebVerificationResponse response) {
        progressLayout.setVisibility(View.GONE);

        if (TextUtils.isEmpty(response.getUrl())) {
            DialogUtils.showMessageDialog(this, getString(R.string.error_server), null);
        } else {
            SearchResultListener listener = new SearchResultListener() {
                @Override
                public void onCleared() {

                }

                @Override
                public void onResultSelected(BaseRiderActivity activity,
                                             String nonce,
                                             String payment_method_type,
                                             boolean displayAddressSuggestion,
                                             View errorView,
                                             String nonceId) {
                    PaymentMethodForInit paymentMethodForInit = new PaymentMethodForInit(
                            PaymentMethodType.forValue(payment_method_type),
                            nonce);

                    new AddEditCreditCardRequest(activity.getCredentialsOrLogin(), activity.getCityId(), activity.getClientInfo(),
                            paymentMethodForInit, ProfileUtils.getCurrentPersona().getPersonaId(), successResponse -> {
                        // The edit path passes true and the card being edited where this add path
                        // passes false and null.
                        viewModel.handleSaveSuccess(activity, successResponse, false, null, nonceId, true, getAccessFromScreenExtra(activity));
                        if(errorView != null)
                            errorView.setVisibility(View.GONE);
                    },
                            errorResponse -> viewModel.trackPaymentError(activity, errorResponse, paymentMethodForInit, null, errorView, nonceId, getAccessFromScreenExtra(activity))).send();
                }
            };

            PaymentMethodManager.getInstance().setListener(listener);

            PaymentFlowBuilder paymentFlowBuilder = new PaymentFlowBuilder();
            paymentFlowBuilder.setActivity(this);
            paymentFlowBuilder.setWebVerificationResponse(response);
            paymentFlowBuilder.setPersonaId(ProfileUtils.getCurrentPersona().getPersonaId());
            paymentFlowBuilder.setAccessFromScreen(accessFromScreen);
            Intent intent = paymentFlowBuilder.build();
            startSlideActivityForResult(intent, ADD_EDIT_CARD_REQUEST_CODE);
        }
    }

    /**
     * Both Google Pay outcomes only hide the progress shown before the nonce request; no account
     * reload follows either.
     */
    private void onGooglePayNonceGenerated() throws Exception {
        logger.debug("Linked to GPat card edit: nonce generated");

        progressLayout.setVisibility(View.GONE);
    }

    private void onGooglePayCancelOrError(Throwable throwable) throws Exception {
        logger.debug("Linked to GPat card edit: error or cancel");

        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Unlike the add path, the listener is registered before the URL check, so it stays set on
     * PaymentMethodManager even when only the server error is shown. The card id sent in the
     * request is read from the hosting activity's EXTRA_CARD_TO_EDIT extra, and is null when that
     * extra is absent.
     */
    private void onCardEditWebVerification(@NonNull PaymentMethodDetails cardToEdit, @NonNull WebVerificationResponse response) {
        progressLayout.setVisibility(View.GONE);

        SearchResultListener listener = new SearchResultListener() {
            @Override
            public void onCleared() {

            }

            @Override
            public void onResultSelected(BaseRiderActivity activity,
                                         String nonce,
                                         String payment_method_type,
                                         boolean displayAddressSuggestion,
                                         View errorView,
                                         String nonceId) {
                PaymentMethodForInit paymentMethodForInit = new PaymentMethodForInit(
                        PaymentMethodType.forValue(payment_method_type),
                        nonce);

                BaseRequest request = new EditCreditCardRequest(activity.getCredentialsOrLogin(),
                        activity.getCityId(), activity.getClientInfo(),
                        getCardToEditExtra(activity) != null ?
                                getCardToEditExtra(activity).getId() : null,
                        paymentMethodForInit, successResponse -> {
                    viewModel.handleSaveSuccess(activity, successResponse, true, cardToEdit, nonceId, true, getAccessFromScreenExtra(activity));
                    if(errorView != null)
                        errorView.setVisibility(View.GONE);
                },
                        errorResponse -> viewModel.trackPaymentError(activity, errorResponse, paymentMethodForInit, null, errorView, nonceId, getAccessFromScreenExtra(activity)));

                request.send();

            }
        };

        PaymentMethodManager.getInstance().setListener(listener);

        if (TextUtils.isEmpty(response.getUrl())) {
            DialogUtils.showMessageDialog(this, getString(R.string.error_server), null);
        } else {
            PaymentFlowBuilder paymentFlowBuilder = new PaymentFlowBuilder();
            paymentFlowBuilder.setActivity(this);
            paymentFlowBuilder.setWebVerificationResponse(response);
            paymentFlowBuilder.setPersonaId(ProfileUtils.getCurrentPersona().getPersonaId());
            paymentFlowBuilder.setCardToEdit(cardToEdit);
            paymentFlowBuilder.setAccessFromScreen(accessFromScreen);
            Intent intent = paymentFlowBuilder.build();
            startSlideActivityForResult(intent, ADD_EDIT_CARD_REQUEST_CODE);
        }
    }

    @Override
    public void onPaymentSheetDismissed() {
        startSlideActivity(new Intent(this, PromoCodesActivity.class));
    }

    /**
     * The same message is shown for any method type passed in.
     */
    private void showApplePayUnsupported(@NonNull final PaymentMethodType paymentMethodType) {
        DialogUtils.showMessageDialog(this, getString(R.string.pm_cant_switch_to_apple_pay), null);
    }

    /**
     * Reads the given activity's intent, not this one's, and falls back to Billing like onCreate.
     */
    private AccessFromScreenEnum getAccessFromScreenExtra(final @NonNull BaseRiderActivity activity) {
        return activity.getIntent().hasExtra(BasePaymentMethodsActivity.FROM_SCREEN_EXTRA) ?
                (AccessFromScreenEnum) activity.getIntent().getSerializableExtra(BasePaymentMethodsActivity.FROM_SCREEN_EXTRA) :
                AccessFromScreenEnum.Billing;
    }

    /**
     * Null when the hosting activity's intent carries no card to edit.
     */
    private PaymentMethodDetails getCardToEditExtra(final @NonNull BaseRiderActivity activity) {
        return activity.getIntent().hasExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT") ? (PaymentMethodDetails) activity.getIntent().getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT") : null;
    }

    /**
     * Shaped as a dialog click listener for the no-connection dialogs; the close still depends on
     * the progress layout being hidden.
     */
    private void finishOnDialogClick(DialogInterface dialog, int i) {
        finish();
    }

    /**
     * Ends and sends the event marked as a success; null events are ignored.
     */
    private void finishAnalyticsEvent(@Nullable AnalyticsEvent analyticsEvent) {
        if (analyticsEvent != null) {
            analyticsEvent.end();
            analyticsEvent.setSuccess(true);
            AnalyticsTracker.getInstance().trackAnalyticsLog(analyticsEvent);
        }
    }
}
