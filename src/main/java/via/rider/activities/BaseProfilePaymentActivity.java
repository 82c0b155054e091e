/*
 * Base for screens that show the rider's profile and payment block: it wires the payment-method
 * and persona-switch buttons and keeps the block in step with the current persona. Both buttons
 * check connectivity first and show a no-connection dialog when offline. Switching persona sends a
 * ChoosePersonaRequest; on success it updates the stored persona, redraws the block and tells the
 * subclass about the new persona type. The layout must contain profilePaymentView, because
 * onCreate wires it right away, and onResume redraws it when a persona exists and the subclass
 * asks for it.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import hannover.rider.R;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.ChoosePersonaRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.managers.HeartBeatManager;
import via.rider.util.ProfileUtils;
import via.rider.util.DialogUtils;

public abstract class BaseProfilePaymentActivity extends BasePaymentActivity {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseProfilePaymentActivity.class);
    protected ProfilePaymentView profilePaymentView;

    private View.OnClickListener addPaymentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ConnectivityUtils.isConnected(BaseProfilePaymentActivity.this)) {
                DialogUtils.showNoConnectionDialog(BaseProfilePaymentActivity.this, null);
                return;
            }

            openAddPaymentMethod();
        }
    };

    private View.OnClickListener switchPersonaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ConnectivityUtils.isConnected(BaseProfilePaymentActivity.this)) {
                DialogUtils.showNoConnectionDialog(BaseProfilePaymentActivity.this, null);
                return;
            }

            switchPersona();
        }
    };

    public void openAddPaymentMethod() {
        ProfileUtils.openPaymentMethods(this, getAccessFromScreen(), false, findViewById(R.id.progress_layout));
    }

    /**
     * With no default payment method for the current persona, the card row turns into an "add
     * payment method" prompt with no icon. Otherwise only the icon is shown, and the rest is left
     * as setupPaymentView set it.
     */
    private void updateCreditCardDisplay() {
        Long primaryPaymentMethodId = ProfileUtils.getCurrentPersona().getDefaultPaymentMethodId();
        PaymentMethodDetails primaryPaymentMethodDetails = ProfileUtils.getPaymentMethodDetails(primaryPaymentMethodId);

        if (primaryPaymentMethodDetails == null){
            profilePaymentView.setCreditCardName(getString(R.string.add_payment_method));
            profilePaymentView.setCreditCardIconVisibility(View.GONE);
            profilePaymentView.setCardViewMode(false, true);
        } else {
            profilePaymentView.setCreditCardIconVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters: setupPaymentView decides visibility first, the personal-profile flag is set
     * only for a visible block, subclasses react through updatePaymentVisibility, and then the
     * card row is corrected.
     */
    public void refreshPaymentView() {
        boolean visible = ProfileUtils.setupPaymentView(this, profilePaymentView, false, true, false,
                shouldShowPaymentView());

        profilePaymentView.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            boolean isPersonalPersona = ProfileUtils.getCurrentPersona().getPersonaType().equals(PersonaType.PERSONAL);
            profilePaymentView.setPersonalProfile(isPersonalPersona);
        }
        updatePaymentVisibility(visible);

        updateCreditCardDisplay();
    }

    protected abstract void updatePaymentVisibility(boolean visible);

    /**
     * Subclasses override this to hide the payment block; by default it is shown.
     */
    protected boolean shouldShowPaymentView() {
        return true;
    }

    protected abstract boolean shouldRefreshPayments();

    @NonNull
    protected View.OnClickListener getPaymentMethodClickListener() {
        return addPaymentClickListener;
    }

    @NonNull
    protected View.OnClickListener getProfileSelectionClickListener() {
        return switchPersonaClickListener;
    }

    /**
     * Shown as the skip-billing-purchase kind of announcement, with the screen's progress layout.
     */
    protected void showAnnouncement(Announcement announcement) {
        DialogUtils.showAnnouncementDialog(this, announcement, DefaultAnnouncementDialog.AnnouncementType.SKIP_BILLING_PURCHASE, null,
                findViewById(R.id.progress_layout));
    }

    public abstract void onPersonaTypeChanged(PersonaType personaType);

    /**
     * Runs on a successful persona switch. The stored persona must be updated before
     * refreshPaymentView, which reads it.
     */
    private void onPersonaChosen(PersonaInfo chosenPersonaInfo, ChoosePersonaResponse response) {
        profilePaymentView.hideProgress();

        ProfileUtils.updateCurrentPersona(response);
        refreshPaymentView();
        onPersonaTypeChanged(chosenPersonaInfo.getPersonaType());
    }

    /**
     * Rethrows the error so catch clauses can sort it by type: auth errors go to AuthErrorHandler,
     * and any other API error shows an error dialog.
     */
    private void handlePersonaError(APIError error) {
        profilePaymentView.hideProgress();
        try {
            throw error;
        } catch (AuthError e){
            AuthErrorHandler.handleAuthError(this, e);
        } catch (APIError e){
            showErrorDialog(error, null);
        }
    }

    /**
     * Does nothing when there is no next persona. Otherwise it shows progress, logs the switch
     * with the current ride status, and sends the request. Both result paths hide progress again.
     */
    public void switchPersona() {
        PersonaInfo currentPersonaInfo = ProfileUtils.getCurrentPersona();
        PersonaInfo switchedPersonaInfo = ProfileUtils.getNextPersona();
        if (switchedPersonaInfo != null) {
            profilePaymentView.showProgress();
            ProfileUtils.trackPersonaSwitch(currentPersonaInfo, switchedPersonaInfo, getAccessFromScreen(),
                    HeartBeatManager.getInstance().getRideStatus());
            new ChoosePersonaRequest(getCredentialsOrLogin(), getCityId(), getClientInfo(),
                    switchedPersonaInfo.getPersonaId(),
                    response -> onPersonaChosen(switchedPersonaInfo, response),
                    error -> handlePersonaError(error)).send();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.debug("onActivityResult()");
        // Request code 14 is also used by BasePaymentActivity's web payment flow. A successful
        // result that carries a card response shows that response's message. The superclass still
        // gets every result.
        if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
                    AddEditCreditCardResponse result =
                            (AddEditCreditCardResponse) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD");
                    DialogUtils.showMessageDialog(BaseProfilePaymentActivity.this, result.getMessage(), null);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    protected abstract AccessFromScreenEnum getAccessFromScreen();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profilePaymentView = findViewById(R.id.profilePaymentView);

        // The return value is not used.
        findViewById(R.id.paymentView);

        // Listeners come from the overridable getters, so subclasses can replace either click
        // action.
        profilePaymentView.setProfileSelectionClickListener(getProfileSelectionClickListener());
        profilePaymentView.setPaymentMethodClickListener(getPaymentMethodClickListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a current persona there is nothing to show, so no refresh is made even if the
        // subclass asks for one.
        if (ProfileUtils.getCurrentPersona() != null) {
            if (shouldRefreshPayments()) {
                refreshPaymentView();
            }
        }
    }
}
