/*
 * Loads the account when the screen is created and again on a persona change, shows one tappable
 * row per credit purchase option, and runs a purchase as a chain: confirmation dialog, payment
 * nonce for the default method, then the purchase request. isPurchaseInProgress is set on the
 * first tap and cleared on every path that ends the chain (cancel, no connection, nonce error,
 * purchase success or failure), so taps during any step are ignored. The progress layout is shown
 * when a network step starts and hidden in each of its callbacks. Every balance shown also becomes
 * the activity result, so the caller gets the last balance received.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import hannover.rider.R;

import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;
import via.rider.frontend.entity.rider.AccountBalance;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.MakePurchaseRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.MakePurchaseResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.payments.TechnicalIssueException;
import via.rider.util.DialogUtils;

/**
 * Buys ride credit. The account (GetAccountRequest) gives the balance and the credit purchase
 * options; a confirmed option is paid through the payment flow of BasePaymentActivity (nonce,
 * 3DS or web verification as the payment method needs) and bought with MakePurchaseRequest. The
 * server decides: only its success response changes the balance shown and returned. The balance is
 * returned to the caller under EXTRA_RIDE_CREDIT_BALANCE.
 */
public class RideCreditActivity extends BaseProfilePaymentActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(RideCreditActivity.class);

    /**
     * Result key for the full balance string (getBalanceAsString), while the screen itself shows
     * the balance without pass.
     */
    public static final String EXTRA_RIDE_CREDIT_BALANCE = "via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE";
    public static final String EXTRA_OPEN_FROM_ANNOUNCEMENT = "via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT";
    public static final String EXTRA_IS_FROM_DEEPLINK = "via.rider.activities.RideCreditActivity.EXTRA_IS_FROM_DEEPLINK";

    private View progressLayout;
    private TextView balanceText;
    private ViewGroup optionsContainer;
    /**
     * Options from the last account response; the list is cleared and refilled on each load, so a
     * reload leaves no stale options.
     */
    private final List<SubscriptionPurchaseOption> creditOptions = new ArrayList<>();
    /**
     * Covers the whole purchase chain, from the tap that opens the confirmation dialog to the last
     * purchase callback.
     */
    private boolean isPurchaseInProgress;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_ride_credit;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressLayout = findViewById(R.id.progress_layout);
        balanceText = findViewById(R.id.tvRideCreditBalance);
        optionsContainer = findViewById(R.id.llCreditOptions);

        // Without a connection only the dialog shows and the options stay empty until a later
        // load, such as a persona change.
        loadAccount();
    }

    @Override
    protected AccessFromScreenEnum getAccessFromScreen() {
        return AccessFromScreenEnum.RideCredit;
    }

    private void loadAccount() {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            return;
        }
        progressLayout.setVisibility(View.VISIBLE);
        // Answers come to onAccountLoaded or onRequestError, and each hides the progress layout
        // again.
        new GetAccountRequest(getCredentialsOrLogin(), getCityId(), getClientInfo(), false,
                this::onAccountLoaded, this::onRequestError).send();
    }

    private void onAccountLoaded(GetAccountResponse response) {
        progressLayout.setVisibility(View.GONE);
        // The session gets the fresh response before rendering, so it holds the same account this
        // screen shows.
        ViaRiderApplication.getInstance().getSessionManager().setAccountResponse(response);

        showBalance(response.getRiderAccount());
        creditOptions.clear();
        // A null option list leaves the list empty, and showOptions then draws no rows.
        if (response.getCreditPurchaseOptions() != null) {
            creditOptions.addAll(response.getCreditPurchaseOptions());
        }
        showOptions();
        refreshPaymentView();
    }

    private void showBalance(@Nullable RiderAccount account) {
        // Without an account or balance, the previous text and the previous result stay as they
        // were.
        if (account == null || account.getAccountBalance() == null) {
            return;
        }
        AccountBalance balance = account.getAccountBalance();
        balanceText.setText(balance.getBalanceWithoutPassAsString());

        Intent data = new Intent();
        data.putExtra(EXTRA_RIDE_CREDIT_BALANCE, balance.getBalanceAsString());
        // Set on every balance shown, so the caller gets RESULT_OK even when nothing was bought;
        // the latest call wins.
        setResult(Activity.RESULT_OK, data);
    }

    private void showOptions() {
        // Rows are removed first so that a reload does not add them a second time.
        optionsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (SubscriptionPurchaseOption option : creditOptions) {
            View item = inflater.inflate(R.layout.item_ride_credit_option, optionsContainer, false);
            ((TextView) item.findViewById(R.id.tvCreditOptionTitle)).setText(option.getTitle());
            TextView body = item.findViewById(R.id.tvCreditOptionBody);
            body.setText(option.getOptionBody());
            // A null or empty body is hidden, so a row shows only its title.
            body.setVisibility(TextUtils.isEmpty(option.getOptionBody()) ? View.GONE : View.VISIBLE);
            item.setOnClickListener(v -> onOptionClicked(option));
            optionsContainer.addView(item);
        }
    }

    private void onOptionClicked(@NonNull SubscriptionPurchaseOption option) {
        // A tap while a purchase runs, including while its dialog is open, is ignored.
        if (isPurchaseInProgress) {
            return;
        }
        isPurchaseInProgress = true;
        // An option with an empty confirmation text shows its title as the dialog message instead.
        String confirmation = TextUtils.isEmpty(option.getOptionConfirmation()) ? option.getTitle() : option.getOptionConfirmation();
        DialogUtils.showDialog(this, null, confirmation,
                getString(R.string.confirm), (dialog, which) -> onPurchaseConfirmed(option),
                getString(R.string.cancel), this::onPurchaseCancelled,
                false);
    }

    /**
     * Cancelling only frees the guard; nothing was sent yet.
     */
    private void onPurchaseCancelled(DialogInterface dialog, int which) {
        isPurchaseInProgress = false;
    }

    /**
     * The option id is the order id of the payment, as for passes.
     */
    private void onPurchaseConfirmed(@NonNull SubscriptionPurchaseOption option) {
        if (!ConnectivityUtils.isConnected(this)) {
            // The guard is freed before the dialog so the rider can tap an option again once
            // connected.
            isPurchaseInProgress = false;
            DialogUtils.showNoConnectionDialog(this, null);
            return;
        }
        progressLayout.setVisibility(View.VISIBLE);
        // The nonce stream either emits to onNonceCreated, which goes on to the purchase, or fails
        // to onNonceError, which ends the chain; the progress layout stays visible through both
        // steps.
        addDisposable(requestPaymentNonceForDefaultMethod(
                new PaymentRequest(option.getAmountToPayInCents(), option.getCurrency(), false, true),
                PaymentAction.PURCHASE_CREDIT,
                String.valueOf(option.getId()))
                .subscribe(nonce -> onNonceCreated(option, nonce), this::onNonceError));
    }

    private void onNonceCreated(@NonNull SubscriptionPurchaseOption option, Optional<NonceDetails> nonce) {
        // An empty Optional becomes a null nonce, and the purchase request is still sent.
        sendPurchaseRequest(option, nonce.orElse(null));
    }

    private void onNonceError(Throwable t) {
        logger.error("Unable to generate nonce", t);
        NonceCreationException exception = t instanceof NonceCreationException ? (NonceCreationException) t : null;
        // A NonceCreationException with a cancel request code is a rider's cancel and closes
        // without a message; any other failure shows the server error text for a
        // TechnicalIssueException and the payment error text otherwise.
        boolean isUserCancelled = exception != null && exception.getCancelRequestCode() != null;
        if (!isUserCancelled) {
            DialogUtils.showMessageDialog(this, getString(t instanceof TechnicalIssueException
                    ? R.string.error_server : R.string.gpay_regular_error), null);
        }
        progressLayout.setVisibility(View.GONE);
        isPurchaseInProgress = false;
    }

    private void sendPurchaseRequest(@NonNull SubscriptionPurchaseOption option, @Nullable NonceDetails nonceDetails) {
        new MakePurchaseRequest(getCredentialsOrLogin(), getCityId(), option.getId(), false, getClientInfo(), nonceDetails,
                this::onPurchaseSucceeded, this::onPurchaseError).send();
    }

    private void onPurchaseSucceeded(MakePurchaseResponse response) {
        isPurchaseInProgress = false;
        progressLayout.setVisibility(View.GONE);
        // A response without an account leaves the shown balance and the result as before.
        if (response.getAccount() != null) {
            ViaRiderApplication.getInstance().getSessionManager().setRiderAccount(response.getAccount());
            showBalance(response.getAccount());
        }
        // The server's message is shown only when it has a non-empty title.
        if (response.getNewMessage() != null && !TextUtils.isEmpty(response.getNewMessage().getTitle())) {
            DialogUtils.showMessageDialog(this, response.getNewMessage().getTitle(), null);
        }
    }

    private void onPurchaseError(APIError error) {
        isPurchaseInProgress = false;
        progressLayout.setVisibility(View.GONE);
        // An announcement carried by a card or payment error is shown instead of the generic
        // dialog; either error without one falls through to showErrorDialog.
        if ((error instanceof CreditCardInvalid) && ((CreditCardInvalid) error).getAnnouncement() != null) {
            showAnnouncement(((CreditCardInvalid) error).getAnnouncement());
        } else if ((error instanceof PaymentError) && ((PaymentError) error).getAnnouncement() != null) {
            showAnnouncement(((PaymentError) error).getAnnouncement());
        } else {
            showErrorDialog(error, null);
        }
    }

    private void onRequestError(APIError error) {
        progressLayout.setVisibility(View.GONE);
        // A failed load closes the screen once the dialog is dismissed, as there is nothing to buy
        // without options.
        showErrorDialog(error, (dialog, which) -> finish());
    }

    @Override
    protected void updatePaymentVisibility(boolean visible) {
        // The options stay usable whichever payment method shows.
    }

    @Override
    protected boolean shouldRefreshPayments() {
        return true;
    }

    @Override
    public void onPersonaTypeChanged(PersonaType personaType) {
        // Reloads so that balance and options match the new persona.
        loadAccount();
    }
}
