/*
 * Lets the rider pick a payment method, and in a new-profile flow turns that choice into a new
 * business profile. onCreate sets the title, description and create button from profileFlow, and
 * shows the ride credit and pass rows only for a personal profile opened from a ride screen.
 * Selecting a card stores its id through onDefaultCardIdChanged, which enables the create button.
 * Clicking it calls submitNewProfile, which sends an AddPersonaRequest with the email from the
 * intent and that card id. The request ends in onPersonaAdded, which stores the personas and
 * returns RESULT_OK with optional extras, or in onPersonaAddFailed, which shows the error.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.forter.mobile.fortersdk.models.TrackType;
import com.mparticle.MParticle;

import java.util.HashMap;

import hannover.rider.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.CustomTextView;
import via.rider.components.PaymentMethodItem;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.AddPersonaRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.managers.ResponseManager;
import via.rider.util.DialogUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.TrackingUtils;

public class ChangePaymentMethodActivity extends BasePaymentMethodsActivity {

    private CustomTextView toolbarTitleText;
    private CustomTextView descriptionText;
    private View newProfileHeader;
    private String profileEmail;
    private PaymentMethodItem rideCreditButton;
    private PaymentMethodItem viaPassButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ResponseManager responseManager = ViaRiderApplication.getInstance().getSessionManager();
        toolbarTitleText = findViewById(R.id.edit_cc_toolbar_title);
        descriptionText = findViewById(R.id.tvPaymentMethodsDescription);
        newProfileHeader = findViewById(R.id.llNewProfileHeader);
        rideCreditButton = findViewById(R.id.ride_credit_button);
        viaPassButton = findViewById(R.id.via_pass_button);
        // The pass row title is formatted with the pass name held by the session manager.
        viaPassButton.setTitle(getString(R.string.viapass_title, responseManager.getPassName()));

        // With no profileFlow the title and description keep whatever the layout sets.
        if (profileFlow != null) {
            toolbarTitleText.setText(getString(ProfileUtils.isNewProfileFlow(profileFlow)
                ? R.string.profile_new_title
                : profileFlow.getPersonalType().getTextId()
            ));

            // The create button is shown and wired only in a new-profile flow, and only if the
            // layout provides one.
            if (ProfileUtils.isNewProfileFlow(profileFlow) && createButton != null) {
                createButton.setVisibility(View.VISIBLE);
                createButton.setOnClickListener(this::onNavigationClick);
            }

            descriptionText.setText(getString(profileFlow.getDescriptionId()));
        }

        // Without this extra profileEmail stays null, and onNavigationClick will then never
        // submit.
        if (getIntent().hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA")) {
            profileEmail = getIntent().getStringExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA");
        }

        // The credit and pass section appears only for a personal profile reached from one of the
        // ride screens; in every other case the whole section is hidden.
        if (profileFlow == null ||
                !profileFlow.getPersonalType().equals(PersonaType.PERSONAL) ||
                !isFromRideScreen()) {
            findViewById(R.id.viaPaymentMethods).setVisibility(View.GONE);
        } else {
            showCreditAndPass();
        }
    }

    private boolean isFromRideScreen() {
        // True only for the five screens of the booking and ride flow.
        return accessFromScreen == AccessFromScreenEnum.SetPickup ||
                accessFromScreen == AccessFromScreenEnum.SetDropoff ||
                accessFromScreen == AccessFromScreenEnum.WaitForRide ||
                accessFromScreen == AccessFromScreenEnum.InRide ||
                accessFromScreen == AccessFromScreenEnum.Proposal;
    }

    @Override
    public void onDefaultCardIdChanged(long newDefaultId) {
        // -1 means no card is chosen; the id stored here becomes the default payment method sent
        // in submitNewProfile. This method only ever enables the button.
        defaultPaymentMethodId = newDefaultId;

        if (newDefaultId != -1 && createButton != null) {
            createButton.setEnabled(true);
        }
    }

    @Override
    protected void onEditCardResult(Intent data, AddEditCreditCardResponse addEditCreditCardResponse) {
        super.onEditCardResult(data, addEditCreditCardResponse);

        boolean isEdit = data.getBooleanExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT", false);

        // A newly added card (not an edit) is selected automatically, but only in the new self or
        // corporate business profile flows and only when the response carries its details.
        if (!isEdit && addEditCreditCardResponse.getPaymentMethodDetails() != null &&
                (ProfileUtils.ProfilesFlow.NEW_SELF_BUSINESS_PROFILE.equals(profileFlow) ||
                        ProfileUtils.ProfilesFlow.NEW_CORPORATE_BUSINESS_PROFILE.equals(profileFlow))) {
            updateSelectedCard(addEditCreditCardResponse.getPaymentMethodDetails());
        }
    }

    @Override
    protected void showAccount(GetAccountResponse getAccountResponse) {
        super.showAccount(getAccountResponse);

        // The new-profile header shows only once an account has loaded and the flow is a
        // new-profile flow.
        if (getAccountResponse != null) {
            newProfileHeader.setVisibility(
                    ProfileUtils.isNewProfileFlow(profileFlow) ? View.VISIBLE : View.GONE
            );
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.edit_payment_method_activity;
    }

    @Override
    public boolean isCardSelectable() {
        return true;
    }

    @Override
    public void updateCardsUi() {

    }

    @Override
    public void onPaymentSheetDismissed() {
        // Closing the payment sheet leads on to the promo codes screen.
        launchActivity(new Intent(this, PromoCodesActivity.class));
    }

    @Override
    public ProfileUtils.ProfilesFlow getFlowType() {
        return this.profileFlow;
    }

    /**
     * Submits the new profile once an email and a default payment method are set.
     *
     * @param v Navigation button.
     */
    private void onNavigationClick(View v) {
        // Both an email and a chosen card are required; otherwise the click does nothing.
        if (!TextUtils.isEmpty(profileEmail) && defaultPaymentMethodId != -1) {
            submitNewProfile();
        }
    }

    /**
     * Add new profile request.
     */
    public void submitNewProfile() {
        // Without a connection nothing is sent and the progress overlay is not shown.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            return;
        }

        if (profileFlow != null) {
            TrackingUtils.trackEvent(TrackType.TAP, "NEW_PROFILE_IN_ACCOUNT");
            progressLayout.setVisibility(View.VISIBLE);

            // The persona carries only the email, the chosen card id and the flow's persona type;
            // the other fields are left null.
            PersonaInfo newPersonaInfo = new PersonaInfo(null, profileEmail, defaultPaymentMethodId,
                    profileFlow.getPersonalType(), null, null);
            // The two method references receive the outcome, and both of them hide the progress
            // overlay shown above.
            AddPersonaRequest request = new AddPersonaRequest(getCredentialsOrLogin(), newPersonaInfo, getCityId(),
                    getClientInfo(), this::onPersonaAdded, this::onPersonaAddFailed);
            request.send();
        }
    }

    /**
     * Handle response from API request to add new business profile.
     *
     * @param response API response.
     */
    private void onPersonaAdded(AddPersonaResponse response) {
        progressLayout.setVisibility(View.GONE);
        // The returned persona list replaces the one held in the session.
        ViaRiderApplication.getInstance().getSessionManager().setPersonas(response.getPersonas());

        // The profile_type property is always "Business", whatever the flow's persona type.
        AnalyticsLogger.logCustomProperty(
                "add_profile_success",
                MParticle.EventType.Other,
                new HashMap<String,String>() {{
                    put("profile_type", "Business");
                }}
        );

        // The caller always receives RESULT_OK; the announcement and new persona id are added only
        // when the response has them.
        Intent resultIntent = new Intent();

        if (response.getAnnouncement() != null) {
            resultIntent.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA", response.getAnnouncement());
        }
        if (response.getNewPersonaId() != null) {
            resultIntent.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA", response.getNewPersonaId());
        }

        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Handle response from API request if the add new profile failed.
     *
     * @param apiError {@link APIError}.
     */
    private void onPersonaAddFailed(final APIError apiError) {
        AnalyticsLogger.logCustomProperty(
                "add_profile_failure",
            MParticle.EventType.Other,
            new HashMap<String,String>() {{
                put("profile_type", "Business");
            }}
        );
        progressLayout.setVisibility(View.GONE);

        // Rethrowing lets catch order pick the handler: an AuthError goes to AuthErrorHandler, and
        // any other APIError is shown in an error dialog.
        try { throw apiError; }
        catch (AuthError e) { AuthErrorHandler.handle(this, e); }
        catch (APIError e) { showErrorDialog(apiError, null); }
    }

    private void openRideCredit(final View view) {
        startActivity(new Intent(this, RideCreditActivity.class));
    }

    private void openViaPass(final View view) {
        startActivity(new Intent(this, ViaPassActivity.class));
    }

    private void showCreditAndPass() {
        // Reads the account already cached in the session, so an account response must be loaded
        // before this runs.
        RiderAccount account = ViaRiderApplication.getInstance().getSessionManager().getAccountResponse().getRiderAccount();

        rideCreditButton.setTitle(R.string.ride_credit_balance);
        // The balance shown leaves out the pass.
        rideCreditButton.setText(account.getAccountBalance().getBalanceWithoutPassAsString());
        rideCreditButton.setOnClickListener(this::openRideCredit);

        // With an active subscription the pass row shows its short expiration term; without one
        // the row is hidden, although its click listener is still set.
        if (account.getActiveSubscription() != null) {
            viaPassButton.setText(account.getActiveSubscription().getShortExpirationTerm());
        } else {
            viaPassButton.setVisibility(View.GONE);
        }
        viaPassButton.setOnClickListener(this::openViaPass);
    }
}
