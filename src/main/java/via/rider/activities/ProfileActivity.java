/*
 * Shows and edits the rider's account: name, phone, email, payment method, personas, mailing-list
 * opt-in, WAV or concession settings, email-verification resend and logout. onCreate creates the
 * email-verification repository and binds every view through initViews. When the API client
 * connects or fails, the listener given to runWithConnectivityCheck calls handleRequestFailure,
 * which fetches the account. AccountResponseHandler stores that response in the session manager
 * and fills the form, and updateViews later reads it back from there. onActivityResult only parks
 * result intents in pendingPersonaIntent or pendingEditAccountResult, and the next account
 * response acts on them and clears them. Programmatic toggle changes go through
 * setWavToggleChecked or setSubscribeEmailChecked so that onCheckedChanged fires only for user
 * taps.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import hannover.rider.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.listeners.ProfileUpdateListener;
import via.rider.activities.concessions.ConcessionsActivity;
import via.rider.adapters.ProfilesAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.LogoutClickAnalyticsLog;
import via.rider.analytics.logs.concessions.ConcessionToggleChangeAnalyticsLog;
import via.rider.analytics.logs.concessions.ConcessionToggleChangeResultAnalyticsLog;
import via.rider.components.CustomTextView;
import via.rider.components.calendar.EmailVerificationResendView;
import via.rider.configurations.Country;
import via.rider.dialog.SubscriptionAnnouncementDialog;
import via.rider.eventbus.event.EmailVerifiedEvent;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.rider.DisabledAccountFields;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.entity.rider.concessions.GetAccountConcessionsSettings;
import via.rider.frontend.entity.rider.configurations.HiddenAccountFields;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.ChoosePersonaRequest;
import via.rider.frontend.request.LogoutRequest;
import via.rider.frontend.request.ResendEmailVerificationRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.LogoutResponse;
import via.rider.frontend.response.ResendEmailVerificationResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.BooleanListener;
import via.rider.managers.ConfigManager;
import via.rider.managers.HeartBeatManager;
import via.rider.model.ProfileItem;
import via.rider.model.viewModel.GoogleSignInViewModel;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.MainActionsRepository;
import via.rider.tracking.AnalyticsTracker;
import via.rider.preferences.events.WavToggleEvent;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtils;
import via.rider.util.ImageLoaderUtils;
import via.rider.util.NameFormatUtil;
import via.rider.util.PhoneNumberUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.RtlUtils;
import via.rider.util.WavUtils;
import via.rider.util.concession.ConcessionUtils;
import via.rider.util.login.LoginNavigator;

/**
 * Profile activity.
 */
public class ProfileActivity extends BaseUserPhotoActivity
        implements CompoundButton.OnCheckedChangeListener {

    /**
     * Result intent parked by onActivityResult for request code 23 when it carries both an
     * announcement and a new persona id. The next account response requests that persona, shows
     * the announcement and resets this to null.
     */
    private Intent pendingPersonaIntent = null;
    /**
     * Result intent from the edit screen (request code 25) that carries a message or an
     * announcement. The next account response shows it and clears it, unless pendingPersonaIntent
     * is also set, in which case it waits one more response.
     */
    private Intent pendingEditAccountResult = null;
    private View profileForm;
    private View nameLayout;
    private View phoneLayout;
    private View emailLayout;
    private CustomTextView nameText;
    private CustomTextView phoneText;
    private CustomTextView emailText;
    private View changePasswordLink;
    private CustomTextView cardNameText;
    private CustomTextView cardDigitsText;
    private ImageView cardLogo;
    private View dotsLayout;
    private ImageView defaultLogo;
    private RecyclerView profilesRecycler;
    private ProfilesAdapter profilesAdapter;
    private CustomTextView profilesTitle;
    private View progressLayout;
    private CustomTextView countryPhoneCodeText;
    private ImageView countryFlag;
    private View logoutButton;
    private LinearLayout paymentMethodLayout;
    private LinearLayout subscribeEmailContainer;
    private Switch subscribeEmailSwitch;
    private CustomTextView subscribeEmailAcknowledgement;
    private RelativeLayout wavToggleContainer;
    private CustomTextView wavToggleDescription;
    private Switch wavToggleSwitch;
    private ImageView wavToggleIcon;
    /**
     * Shows whether a verification email was already resent; its state is always copied from
     * emailVerificationRepository.isEmailResent().
     */
    private EmailVerificationResendView resendEmailView;
    /**
     * Created in onCreate before initViews, because initViews reads the resent flag from it
     * straight away.
     */
    private EmailVerificationRepository emailVerificationRepository;
    private CustomTextView specialSettingsText;
    private LinearLayout specialSettingsLayout;
    private LinearLayout countryCodeLayout;
    private static final ViaLogger logger = ViaLogger.getLogger(ProfileActivity.class);
    /**
     * Starts null. It is set from each account response, then replaced by profile-update responses
     * (WAV toggle, mailing list). editFieldClickListener and onCheckedChanged read it, so they
     * depend on an account response having arrived.
     */
    private RiderProfile riderProfile;

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.profile;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar_profile;
    }

    /**
     * Name, email and phone fields OnClick Listener.
     */
    private View.OnClickListener editFieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every edit screen receives the current riderProfile, so it sees the data from the
            // latest account or profile-update response.
            Intent intent = new Intent(ProfileActivity.this, EditAccountInfoActivity.class);
            intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE", riderProfile);
            // The edit type is chosen by the tapped layout's id. A view id outside these three
            // cases adds no edit-type extra.
            switch (v.getId()) {
                case R.id.llName:
                    intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE", EditAccountInfoActivity.EditFieldsType.NAME);
                    break;
                case R.id.llEmail:
                    intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE", EditAccountInfoActivity.EditFieldsType.EMAIL);
                    break;
                case R.id.llPhoneNumber:
                    intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE", EditAccountInfoActivity.EditFieldsType.PHONE);
                    break;
            }
            // Request code 25 is matched in onActivityResult, which keeps a result that has a
            // message or announcement for the next account response.
            startSlideActivityForResult(intent, 25);
        }
    };

    /**
     * Profile list item click listener.
     */
    private ProfilesAdapter.OnProfileItemClickListener profileItemClickListener = item -> ProfileActivity.this.onProfileItemClicked(item);

    @Override
    protected void initAvatar(Bundle savedInstanceState) {
        // Binds defaultLogo before super.initAvatar runs. The default logo gets the same
        // photoClickListener as the avatar, so tapping either one opens the same photo flow.
        defaultLogo = findViewById(R.id.ivDefaultLogo);
        defaultLogo.setOnClickListener(photoClickListener);
        super.initAvatar(savedInstanceState);
    }

    @Override
    protected void onPhotoStateChanged(boolean avatarExists) {
        super.onPhotoStateChanged(avatarExists);
        // Guards against state reports that arrive while either view is still unbound. Once both
        // exist, exactly one is visible: the avatar when a photo exists, otherwise the default
        // logo.
        if (defaultLogo != null && avatarView != null) {
            defaultLogo.setVisibility(avatarExists ? View.GONE : View.VISIBLE);
            avatarView.setVisibility(avatarExists ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Show progress layout.
     *
     * @param toVisible sets true in order to show progress layout.
     */
    private void setProgressVisible(Boolean toVisible) {
        // Used as the progress callback handed to WavUtils.updateWavToggle. The boxed Boolean is
        // unboxed here, so it must not be null.
        progressLayout.setVisibility(toVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * request the persona of 'profileId'.
     */
    public void requestPersonaChange(Long profileId) {
        // Shows progress first; both outcomes hide it again, in onPersonaChosen or in
        // onAccountUpdateError.
        progressLayout.setVisibility(View.VISIBLE);
        // Tracks the switch from the current persona to the target persona before the request is
        // sent, together with the Account screen and the current ride status.
        ProfileUtils.trackPersonaSwitch(ProfileUtils.getCurrentPersona(), ProfileUtils.getPersonaById(profileId),
                AccessFromScreenEnum.Account, HeartBeatManager.getInstance().getRideStatus());
        new ChoosePersonaRequest(
                getCredentialsOrLogin(), getCityId(), getClientInfo(), profileId,
                response -> onPersonaChosen(response),
                (e) -> onAccountUpdateError(e)
        ).send();
    }

    /**
     * handles persona change response - updates the ui.
     */
    private void onPersonaChosen(ChoosePersonaResponse response) {
        // The persona is updated before updateViews, because updateViews rebuilds the profile list
        // from ProfileUtils.getProfileItems and must see the new choice.
        ProfileUtils.updateCurrentPersona(response);
        updateViews();
        hideProgress();
    }

    /**
     * handles persona change failure.
     */
    private void onAccountUpdateError(APIError e) {
        hideProgress();
        // Rethrows the error to sort it by type. An AuthError goes to AuthErrorHandler, and any
        // other APIError opens the generic error dialog.
        try {
            throw e;
        } catch (AuthError authError) {
            AuthErrorHandler.handleAuthError(this, authError);
        } catch (APIError apiError) {
            showErrorDialog(e, null);
        }
    }

    /**
     * Handles request failures.
     *
     * @param investigation {@code RequestFailureInvestigation}
     */
    protected void handleRequestFailure(RequestFailureInvestigation investigation) {
        // Every call builds a new AccountResponseHandler and ErrorHandler, so one investigation
        // object goes with one account fetch.
        fetchAccount(new AccountResponseHandler(), new ErrorHandler(), investigation);
    }

    @Override
    public void onApiClientConnected(Bundle bundle) {
        super.onApiClientConnected(bundle);
        logger.debug("onConnected()");
        // Progress stays visible until AccountResponseHandler or ErrorHandler hides it.
        progressLayout.setVisibility(View.VISIBLE);
        // The listener ignores the boolean it receives and always starts the account fetch. A
        // separate investigation object names this callback as the origin for the connectivity
        // check.
        runWithConnectivityCheck(new BooleanListener() {
            @Override
            public void onValueChanged(boolean value) {
                handleRequestFailure(new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
            }
        }, new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
    }

    /**
     * Update email subscription section.
     * Subscription section is displayed only if isMailingListSubscriptionFeatureEnabled flag from backend
     * is true and marketingToggleText is not empty
     *
     * @param profile {link RiderProfile}
     */
    private void updateMailingListSection(RiderProfile profile) {
        // Looks up the three mailing-list views on every call, so this works no matter when the
        // first account response arrives.
        subscribeEmailAcknowledgement = findViewById(R.id.tvSubscribeEmailAcknowledgement);
        subscribeEmailContainer = findViewById(R.id.llSubscribeEmailContainer);
        subscribeEmailSwitch = findViewById(R.id.subcribeEmailToggle);
        // The toggle text is trimmed before the emptiness check. For example, "  " becomes "" and
        // the section is hidden.
        String marketingToggleText = profile.getMarketingToggleText().trim();
        boolean isMarketingToggleTextEmpty = marketingToggleText.isEmpty();
        // setSubscribeEmailChecked detaches the listener while it sets the state, so showing the
        // server's value does not send a profile update. FALSE is the fallback passed to
        // resolveOrElse.
        setSubscribeEmailChecked(ObjectUtils.resolveOrElse(() -> profile.getContact().isSubscribedToMailingList(), Boolean.FALSE));
        subscribeEmailSwitch.setOnCheckedChangeListener(this);
        subscribeEmailAcknowledgement.setText(marketingToggleText);
        subscribeEmailContainer.setVisibility(View.VISIBLE);

        // The section stays visible only when the feature flag resolves to true and the trimmed
        // text is non-empty. Otherwise the container is hidden, even though the lines above made
        // it visible.
        if (ObjectUtils.resolveOrElse(() -> profile.getContact().isMailingListSubscriptionFeatureEnabled(), Boolean.FALSE) && !isMarketingToggleTextEmpty) {
            setSubscribeEmailChecked(ObjectUtils.resolveOrElse(() -> profile.getContact().isSubscribedToMailingList(), Boolean.FALSE));
            subscribeEmailSwitch.setOnCheckedChangeListener(this);
            subscribeEmailAcknowledgement.setText(marketingToggleText);
            subscribeEmailContainer.setVisibility(View.VISIBLE);
        } else {
            subscribeEmailContainer.setVisibility(View.GONE);
        }
    }


    @Override
    public void onApiClientConnectionFailed(ConnectionResult result) {
        super.onApiClientConnectionFailed(result);
        logger.debug("onConnectionFailed()");
        // Progress is shown first. It is hidden again only in the branch without a resolution, or
        // by the account-fetch handlers.
        progressLayout.setVisibility(View.VISIBLE);

        // When Play services offers a resolution, its screen is started with request code 9000. If
        // starting it fails, the failure is only logged.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.error("connection failed: " + e);
            }
        } else {
            hideProgress();
            logger.error("onConnectionFailed() with error: " + result.getErrorCode());
        }

        // Whether or not a resolution was offered, the connectivity-checked account fetch is still
        // scheduled, just as in onApiClientConnected.
        runWithConnectivityCheck(new BooleanListener() {
            @Override
            public void onValueChanged(boolean value) {
                handleRequestFailure(new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
            }
        }, new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
    }

    /**
     * Inner class ResponseHandler definition.
     */
    private class AccountResponseHandler implements ResponseListener<GetAccountResponse> {
        private AccountResponseHandler() {
        }

        /**
         * Handles each successful account fetch: it fills the profile form, applies any pending
         * activity results and then applies per-field server rules.
         */
        @Override
        public void onResponse(GetAccountResponse response) {
            // The response is stored in the session manager before updateViews runs below, because
            // updateViews reads the account from there rather than from this argument.
            ViaRiderApplication.getInstance().getSessionManager().setAccountResponse(response);
            ViaRiderApplication.getInstance().getEventBus().post(response);
            // The concession or WAV section is chosen from this response, using the same rules as
            // after a concession toggle succeeds.
            updateConcessionSettings(response.getConcessionSettings(), response.getWavInfo());
            riderProfile = response.getRiderAccount().getRiderProfile();
            // The country shown beside the phone number comes from the phone's ISO code. It
            // replaces the configured country that initViews set.
            setCountry(PhoneNumberUtils.getCountryByIso(ProfileActivity.this, riderProfile.getContact().getPhoneDetails().getISOCountryCode()));

            String formattedName = NameFormatUtil.formatName(ProfileActivity.this, riderConfigurationRepository, riderProfile.getName());
            nameText.setText(formattedName);
            ContactDetails contactDetails = riderProfile.getContact();

            // Update UI
            if (!phoneText.getText().toString().equals(contactDetails.getPhone())) {
                // The phone text is only rewritten when it differs from the server value.
                phoneText.setText(contactDetails.getPhone());
            }

            // The change-password listener is set again on each response and always opens
            // ChangePasswordActivity with the forgot-password flag false.
            changePasswordLink.setOnClickListener(view -> {
                Intent intent = new Intent(ProfileActivity.this, ChangePasswordActivity.class);
                intent.putExtra("via.rider.activities.ChangePasswordActivity.START_FROM_FORGOT_PASSWORD", false);
                startSlideActivity(intent);
            });


            // Progress is hidden and the form revealed before updateViews refreshes profiles and
            // the payment method from the stored response.
            hideProgress();
            profileForm.setVisibility(View.VISIBLE);
            updateViews();

            // A pending persona result takes priority. Because this is an else-if chain, an
            // edit-account result that arrived at the same time is only handled on a later
            // response.
            if (pendingPersonaIntent != null) {
                // If the extra is absent, the id defaults to -1. onActivityResult only parks
                // intents that have both extras.
                long newPersonaId = pendingPersonaIntent.getLongExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA", -1);
                Announcement announcement = (Announcement) pendingPersonaIntent.getSerializableExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA");
                requestPersonaChange(newPersonaId);
                ProfileUtils.showAnnouncement(ProfileActivity.this, announcement, null);
                pendingPersonaIntent = null;
            } else if (pendingEditAccountResult != null) {
                if (pendingEditAccountResult.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT")) {
                    // The resent flag is reset before the announcement opens. The dialog's button
                    // actions go to handleAnnouncementAction, which can open the mail app or
                    // resend the email.
                    emailVerificationRepository.setEmailResent(false);
                    SubscriptionAnnouncementDialog announcementDialog = new SubscriptionAnnouncementDialog(
                            ProfileActivity.this,
                            (Announcement) pendingEditAccountResult.getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT"),
                            actionType -> handleAnnouncementAction(actionType));
                    announcementDialog.show();
                } else if (pendingEditAccountResult.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE")) {
                    DialogUtils.showMessageDialog(ProfileActivity.this, pendingEditAccountResult.getStringExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE"), null);
                }
                pendingEditAccountResult = null;
            }

            // Any verification state other than NOT_VERIFIED clears the resent flag. A null state
            // leaves it unchanged, and the view then shows whatever the repository holds.
            if (response.getRiderAccount().getEmailVerificationState() != null) {
                if (!VerificationState.NOT_VERIFIED.equals(response.getRiderAccount().getEmailVerificationState().getState())) {
                    emailVerificationRepository.setEmailResent(false);
                }
            }
            resendEmailView.setEmailResent(emailVerificationRepository.isEmailResent());

            ViaRiderApplication.getInstance().getEventBus().post(new EmailVerifiedEvent());

            // Each disabled field key gets setupTouchListener with its explanation text on the
            // matching row. Both first_name and last_name map to the single name row, and unknown
            // keys are ignored.
            List<DisabledAccountFields> disabledAccountFields = response.getRiderAccount().getRiderProfile().getDisabledAccountFields();
            if (!ListUtils.isEmpty(disabledAccountFields)) {
                for (DisabledAccountFields field : disabledAccountFields) {
                    switch (field.getKey()) {
                        case "phone":
                            setupTouchListener(phoneLayout, field.getExplanationText());
                            break;
                        case "email":
                            setupTouchListener(emailLayout, field.getExplanationText());
                            break;
                        case "first_name":
                        case "last_name":
                            setupTouchListener(nameLayout, field.getExplanationText());
                            break;
                        case "password":
                            setupTouchListener(changePasswordLink, field.getExplanationText());
                            break;
                        default:
                    }
                }
            }
            // Hidden field keys remove the matching row. This runs after updateViews in this
            // handler, so for this response it overrides the email visibility that updateViews
            // just set.
            List<HiddenAccountFields> hiddenAccountFields = response.getRiderAccount().getRiderProfile().getHiddenAccountFields();
            if (!ListUtils.isEmpty(hiddenAccountFields)) {
                for (HiddenAccountFields field : hiddenAccountFields) {
                    switch (field.getKey()) {
                        case "phone":
                            phoneLayout.setVisibility(View.GONE);
                            break;
                        case "email":
                            emailLayout.setVisibility(View.GONE);
                            break;
                        case "first_name":
                        case "last_name":
                            nameLayout.setVisibility(View.GONE);
                            break;
                        case "password":
                            changePasswordLink.setVisibility(View.GONE);
                            break;
                        default:
                    }
                }
            }

            // The mailing-list section is updated last, from the profile just stored in
            // riderProfile.
            updateMailingListSection(riderProfile);
        }
    }


    /**
     * Handles account request errors.
     */
    private class ErrorHandler implements ErrorListener {

        @Override
        public void onErrorResponse(APIError e) {
            // Progress is hidden before dispatch. The same handler is reused by
            // onConcessionToggleFailure.
            hideProgress();
            try {
                throw e;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(ProfileActivity.this, authError);
            } catch (APIError apiError) {
                showErrorDialog(e, null);
            }
        }
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    private void updateConcessionSettings(@Nullable GetAccountConcessionsSettings concessionsSettings, @Nullable WavInfo wavInfo) {
        // Concession settings win over WAV info. If shouldShow resolves to true, only the
        // special-settings row shows even when wavInfo is present. Otherwise the WAV toggle shows
        // if wavInfo exists, and with neither both sections are hidden.
        if (ObjectUtils.resolveOrElse(() -> concessionsSettings.isShouldShow(), Boolean.FALSE)) {
            wavToggleContainer.setVisibility(View.GONE);
            specialSettingsText = findViewById(R.id.tvSpecialSettings);
            // The accessibility description joins the menu title with a spoken suffix. The visible
            // text is only replaced when the title is non-empty; otherwise the layout's own text
            // stays.
            specialSettingsText.setContentDescription(concessionsSettings.getMenuTitle() + getResources().getString(R.string.talkback_special_settings));
            if (!TextUtils.isEmpty(concessionsSettings.getMenuTitle())) {
                specialSettingsText.setText(concessionsSettings.getMenuTitle());
            }
            specialSettingsText.setVisibility(View.VISIBLE);
            specialSettingsLayout.setVisibility(View.VISIBLE);
        } else if (wavInfo != null) {
            specialSettingsLayout.setVisibility(View.GONE);
            wavToggleDescription.setText(wavInfo.getWavTitle());
            // Goes through setWavToggleChecked, so showing the server's WAV state does not fire
            // onCheckedChanged, and the icon matches the state.
            setWavToggleChecked(wavInfo.isWav());
            wavToggleContainer.setVisibility(View.VISIBLE);
        } else {
            wavToggleContainer.setVisibility(View.GONE);
            specialSettingsLayout.setVisibility(View.GONE);
        }
    }

    private String getWavDescriptionText() {
        return wavToggleDescription.getText().toString();
    }

    private void onWavToggleUpdated(CompoundButton buttonView, UpdateProfileResponse response) {
        // Reads the checked state from the button when the response arrives, keeps the returned
        // profile, and logs a WavToggleEvent with false as its second argument.
        boolean isChecked = buttonView.isChecked();
        riderProfile = response.getRiderProfile();
        AnalyticsTracker.getInstance().trackAnalyticsLog(new WavToggleEvent(isChecked, false));
    }

    private void onConcessionToggleSuccess(boolean isChecked, GetAccountResponse getAccountResponse) {
        // Redraws the concession section from the returned account, then logs a "success" result
        // with the toggle state captured when the user tapped it.
        updateConcessionSettings(getAccountResponse.getConcessionSettings(), getAccountResponse.getWavInfo());
        AnalyticsTracker.getInstance().trackAnalyticsLog(new ConcessionToggleChangeResultAnalyticsLog(
                ObjectUtils.resolveOrNull(this::getConcessionDescriptionForSuccess),
                ConcessionUtils.toOnOff(isChecked), "success", null, null));
    }

    private void onConcessionToggleFailure(boolean isChecked, APIError e) {
        // Reuses ErrorHandler, so progress is hidden and auth errors are routed the same way as a
        // failed account fetch, before the "fail" result is logged.
        ErrorHandler errorHandler = new ErrorHandler();
        errorHandler.onErrorResponse(e);
        AnalyticsTracker.getInstance().trackAnalyticsLog(new ConcessionToggleChangeResultAnalyticsLog(
                ObjectUtils.resolveOrNull(this::getConcessionDescriptionForFailure),
                ConcessionUtils.toOnOff(isChecked), "fail", null, null));
    }

    private void revertWavToggle(boolean newToggleState) {
        // Sets the opposite of the attempted state through setWavToggleChecked. For example, a
        // failed switch to on shows off again, and the listener is not triggered.
        setWavToggleChecked(!newToggleState);
    }

    private void onResendEmailSuccess(ResendEmailVerificationResponse response) {
        logger.error("requestResendVerificationEmail SUCCEED");
        // Copies the returned verification state into the stored account response, so later
        // readers of the session response see it. This is skipped when there is no rider account.
        if (ViaRiderApplication.getInstance().getSessionManager().getAccountResponse().getRiderAccount() != null) {
            ViaRiderApplication.getInstance().getSessionManager().getAccountResponse().getRiderAccount().setEmailVerificationState(response.getEmailVerificationState());
        }
        progressLayout.setVisibility(View.GONE);
        // Restores the white overlay background that requestResendVerificationEmail switched to
        // transparent.
        progressLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        // The flag is set in the repository first and then copied into the view, the same order
        // used elsewhere.
        emailVerificationRepository.setEmailResent(true);
        resendEmailView.setEmailResent(emailVerificationRepository.isEmailResent());
    }

    private void onResendEmailError(APIError e) {
        logger.error("requestResendVerificationEmail onErrorResponse: " + e.getMessage());
        progressLayout.setVisibility(View.GONE);
        progressLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        showErrorDialog(e, null);
    }

    private void onLogoutResponse(LogoutResponse lr) {
        logger.debug("Logout: response received");
        // Google sign-out runs only when the login config reports Google integration. FALSE is the
        // fallback passed to resolveOrElse, so a missing config skips sign-out.
        boolean googleIntegrationEnabled = ObjectUtils.resolveOrElse(
                () -> LoginNavigator.newLoginConfig().hasGoogleIntegration(),
                Boolean.FALSE
        );

        if (googleIntegrationEnabled) {
            GoogleSignInViewModel googleSignInViewModel = new ViewModelProvider(this).get(GoogleSignInViewModel.class);
            googleSignInViewModel.signOut(this, LoginNavigator.newLoginConfig().getGoogleIntegration().getWebClientKey(), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult()");
        // Only stores or shows results here; the stored ones are acted on in
        // AccountResponseHandler. super.onActivityResult is called afterwards for every request
        // code.
        switch (requestCode) {
            case 25:
                // Request code 25 is the edit-account screen started by editFieldClickListener. A
                // RESULT_OK intent with either a message or an announcement is kept. Both branches
                // store the same intent.
                if (resultCode == RESULT_OK && data.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE")) {
                    pendingEditAccountResult = data;
                } else if (resultCode == RESULT_OK && data.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT")) {
                    pendingEditAccountResult = data;
                }
                break;
            case 23:
                // Kept only when the result is RESULT_OK and carries both the announcement and the
                // new persona id that the account handler needs.
                if (resultCode == RESULT_OK && data != null && data.hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA")
                        && data.hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA")) {
                    pendingPersonaIntent = data;
                }
                break;
            case 14:
                // A card result is not deferred; its message dialog opens at once.
                if (resultCode == RESULT_OK && data != null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
                    AddEditCreditCardResponse response = (AddEditCreditCardResponse) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD");
                    DialogUtils.showMessageDialog(this, response.getMessage(), null);
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getScreenName() {
        return "edit_account";
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user taps reach this method, because programmatic changes detach the listener. The
        // view id chooses between the mailing-list and WAV toggles.
        final int viewId = buttonView.getId();
        switch (viewId) {
            case R.id.subcribeEmailToggle:
                // The profile is changed locally before the request. On error the flag is set
                // back, so the local profile matches the server's state again.
                riderProfile.getContact().setSubscribedToMailingList(isChecked);
                ProfileUtils.updateProfile(this, riderProfile, new ProfileUpdateListener() {
                    @Override
                    public void onSuccess(UpdateProfileResponse updateProfileResponse) {
                        logger.debug("MailingList Subscription: state changed");
                        // On success the server's profile replaces the local copy, its message is
                        // shown, and an opt_in or opt_out event is logged from isChecked.
                        riderProfile = updateProfileResponse.getRiderProfile();
                        DialogUtils.showMessageDialog(ProfileActivity.this, updateProfileResponse.getMessage(), null);
                        AnalyticsLogger.logCustomEvent(
                                "communication_opt_in_out",
                                MParticle.EventType.UserPreference,
                                new HashMap<String, String>() {
                                    {
                                        put("status", isChecked ? "opt_in" : "opt_out");
                                    }
                                }
                        );
                    }

                    @Override
                    public void onError(APIError apiError) {
                        logger.error("MailingList: can't change state", apiError);
                        // The model is reverted at once. The switch itself is reverted when a
                        // dialog button is pressed, or right away when the error has no text to
                        // show.
                        riderProfile.getContact().setSubscribedToMailingList(!isChecked);
                        if (apiError.getAnnouncement() != null && !TextUtils.isEmpty(apiError.getAnnouncement().getBody())) {
                            String okBtnTitle = getString(R.string.ok);
                            // The dialog button label defaults to the OK string. If there are
                            // several DISMISS buttons, the label of the last one wins.
                            if (apiError.getAnnouncement().getButtons() != null && !apiError.getAnnouncement().getButtons().isEmpty()) {
                                for (AnnouncementButton button : apiError.getAnnouncement().getButtons()) {
                                    if (AnnouncementButtonAction.DISMISS.equals(button.getAction())) {
                                        okBtnTitle = button.getLabel();
                                    }
                                }
                            }
                            // The revert is attached to the dialog's button, so the switch keeps
                            // the attempted state while the announcement is open.
                            DialogUtils.showDialog(ProfileActivity.this, null, apiError.getAnnouncement().getBody(), okBtnTitle, (dialog, which) -> revertSubscriptionAnnouncement(isChecked, dialog, which), null, null, true);
                        } else if (!TextUtils.isEmpty(apiError.getFrontendError())) {
                            DialogUtils.showMessageDialog(ProfileActivity.this, apiError.getFrontendError(), (dialog, which) -> revertSubscriptionMessage(isChecked, dialog, which));
                        } else {
                            setSubscribeEmailChecked(!isChecked);
                        }
                    }

                    private void revertSubscriptionMessage(boolean isChecked, DialogInterface dialog, int which) {
                        setSubscribeEmailChecked(!isChecked);
                    }

                    private void revertSubscriptionAnnouncement(boolean isChecked, DialogInterface dialog, int which) {
                        setSubscribeEmailChecked(!isChecked);
                    }
                });
                break;
            case R.id.wavToggle:
                // The state is read from the button and logged as a toggle change with source
                // "edit_account" before the update request starts.
                boolean isOn = buttonView.isChecked();
                AnalyticsTracker.getInstance().trackAnalyticsLog(new ConcessionToggleChangeAnalyticsLog(
                        ObjectUtils.resolveOrNull(this::getWavDescriptionText),
                        ConcessionUtils.toOnOff(isOn),
                        "edit_account", null, null
                ));
                // WavUtils receives callbacks for progress, the profile update, the account
                // refresh, failure and revert. Success and failure both log with the isOn value
                // captured here.
                WavUtils.updateWavToggle(this, wavToggleSwitch, riderProfile,
                        showProgress -> setProgressVisible(showProgress),
                        isOn,
                        updateProfile -> onWavToggleUpdated(buttonView, updateProfile),
                        getAccount -> onConcessionToggleSuccess(isOn, getAccount),
                        apiError -> onConcessionToggleFailure(isOn, apiError),
                        () -> revertWavToggle(isOn),
                        WavUtils.Source.ACCOUNT, false);
                break;
            default:
                break;
        }
    }

    private void onSpecialSettingsClicked(View view) {
        // The WAV info and page title come from the stored session response. The title falls back
        // to an empty string when the concession settings or their titles cannot be resolved.
        startSlideActivity(ConcessionsActivity.createIntent(
                this,
                ViaRiderApplication.getInstance().getSessionManager().getAccountResponse().getWavInfo(),
                "edit_account",
                ObjectUtils.resolveOrElse(() -> ViaRiderApplication.getInstance().getSessionManager().getAccountResponse().getConcessionSettings().concessionActivityTitles.pageTitle, "")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailVerificationRepository = new EmailVerificationRepository(this);
        initViews(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home button closes the screen directly; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes profiles and the payment method from the stored session response each time the
        // screen returns, for example after the payment method screen.
        updateViews();
    }

    /**
     * OnClick Listener for payment method.
     */
    private void onPaymentMethodClicked(View view) {
        // progressLayout is passed in so that ProfileUtils can use the same progress overlay.
        ProfileUtils.openPaymentMethods(this, AccessFromScreenEnum.Account, false, progressLayout);
    }

    /**
     * OnClick Listener for logout button.
     */
    private void onLogoutClicked(View parentView) {
        // Logs the click, then asks for confirmation. Only the positive button has a listener, and
        // the last argument passes false to showDialog.
        AnalyticsTracker.getInstance().trackAnalyticsLog(new LogoutClickAnalyticsLog());
        DialogUtils.showDialog(
                this, null,
                getString(R.string.logout_message),
                getString(R.string.logout_yes),
                (dialog, which) -> onLogoutConfirmed(dialog, which),
                getString(R.string.logout_no),
                null,
                false);
    }

    /**
     * OnClick Listener for email resend button.
     */
    private void onResendEmailClicked(View view) {
        requestResendVerificationEmail();
    }

    /**
     * OnItemClick Listener for payment method item list.
     */
    private void onProfileItemClicked(ProfileItem item) {
        ProfileUtils.handleProfileItemClick(this, item, true);
    }

    /**
     * Ok button click listener for logout action.
     * After users confirmed logout, initiates logout request.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        // Logout is sent and the screen finishes at once with RESULT_OK, without waiting.
        // onLogoutResponse may therefore run after the activity has finished.
        requestLogout();
        setResult(RESULT_OK);
        finish();
    }

    private void bindWavViews() {
        // Bound at the end of initViews so that updateConcessionSettings and the toggle helpers
        // find these views when an account response arrives.
        wavToggleContainer = findViewById(R.id.rlWavToggleContainer);
        wavToggleDescription = findViewById(R.id.tvWavToggleDescription);
        wavToggleSwitch = findViewById(R.id.wavToggle);
        wavToggleIcon = findViewById(R.id.ivWavToggleIcon);
        specialSettingsLayout = findViewById(R.id.llSpecialSettings);
        specialSettingsLayout.setOnClickListener(this::onSpecialSettingsClicked);
    }

    private void setWavToggleChecked(boolean on) {
        // The listener is removed while the state is set and then restored, so the change does not
        // re-enter onCheckedChanged and send another update. The icon then follows the new state.
        wavToggleSwitch.setOnCheckedChangeListener(null);
        wavToggleSwitch.setChecked(on);
        wavToggleSwitch.setOnCheckedChangeListener(this);
        wavToggleIcon.setImageResource(on ? R.drawable.ic_wav_toggle_enabled_account : R.drawable.ic_wav_toggle_disabled_account);
    }

    private void setSubscribeEmailChecked(boolean checked) {
        // Same detach and reattach pattern as setWavToggleChecked, without an icon.
        subscribeEmailSwitch.setOnCheckedChangeListener(null);
        subscribeEmailSwitch.setChecked(checked);
        subscribeEmailSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Initialize Views, Layout components.
     *
     * @param savedInstanceState {@code Bundle} of the current state
     */
    private void initViews(final Bundle savedInstanceState) {
        // The name, email and phone rows share editFieldClickListener, which tells them apart by
        // view id.
        profileForm = findViewById(R.id.profile_form);
        nameLayout = findViewById(R.id.llName);
        nameLayout.setOnClickListener(editFieldClickListener);
        emailLayout = findViewById(R.id.llEmail);
        emailLayout.setOnClickListener(editFieldClickListener);
        phoneLayout = findViewById(R.id.llPhoneNumber);
        phoneLayout.setOnClickListener(editFieldClickListener);
        nameText = findViewById(R.id.tvName);
        profilesTitle = findViewById(R.id.tvProfilesTitle);
        phoneText = findViewById(R.id.cell_phone);
        countryCodeLayout = findViewById(R.id.llCountryCode);
        ((LinearLayout) countryCodeLayout.getParent()).setGravity(RtlUtils.selectByLayoutDirection(this, new RtlUtils.RtlChoice<Integer>() {
            @Override
            public Integer getLtr() {
                return Gravity.CENTER_VERTICAL;
            }

            @Override
            public Integer getRtl() {
                return Gravity.CENTER_VERTICAL | Gravity.END;
            }
        }));
        emailText = findViewById(R.id.tvEmail);
        changePasswordLink = findViewById(R.id.change_password_link);
        cardNameText = findViewById(R.id.tvCardName);
        cardDigitsText = findViewById(R.id.tvCardDigits);
        cardLogo = findViewById(R.id.ivCardLogo);
        dotsLayout = findViewById(R.id.llDots);
        progressLayout = findViewById(R.id.progress_layout);
        paymentMethodLayout = findViewById(R.id.llPaymentMethod);
        paymentMethodLayout.setOnClickListener(this::onPaymentMethodClicked);
        // Payment is shown only for a billing type other than none. updateViews reapplies this and
        // also hides the row when account details are hidden.
        paymentMethodLayout.setVisibility(ConfigManager.BillingConfig.hasNonNoneBillingType() ? View.VISIBLE : View.GONE);
        countryPhoneCodeText = findViewById(R.id.country_phone_code);
        countryFlag = findViewById(R.id.ivCountryCode);
        // Starts with the configured country. The first account response replaces it with the
        // country of the rider's phone number.
        setCountry(ConfigManager.LocationManagerConfig.getCountry());
        logoutButton = findViewById(R.id.btnLogout);
        // The logout button may be absent from the layout, so its listener is attached only when
        // the view exists.
        if (logoutButton != null) {
            logoutButton.setOnClickListener(this::onLogoutClicked);
        }
        initAvatar(savedInstanceState);
        // When started with this extra set to true, the photo options open at once.
        if (getIntent().getBooleanExtra("profile.activity.edit.photo.action", false)) {
            showPhotoOptions();
        }
        // Init Profiles Recycler
        profilesRecycler = findViewById(R.id.rvProfiles);
        // Nested scrolling is turned off on the profiles list.
        profilesRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        profilesRecycler.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.payment_items_divider));
        profilesRecycler.addItemDecoration(dividerItemDecoration);
        // Creates a new Adapter class into recycler
        profilesAdapter = new ProfilesAdapter(this, new ArrayList<>(), true, profileItemClickListener);
        profilesRecycler.setAdapter(profilesAdapter);
        resendEmailView = findViewById(R.id.resendEmailView);
        resendEmailView.setResendButtonClickListener(this::onResendEmailClicked);
        resendEmailView.setEmailResent(emailVerificationRepository.isEmailResent());
        // Bound last, after the rest of the form.
        bindWavViews();
    }

    /**
     * Updates views on screen.
     */
    public void updateViews() {

        // Set Profiles List
        ArrayList<ProfileItem> profilesList = ProfileUtils.getProfileItems(true);
        // A null or empty list clears the adapter and hides the title. The title appears only for
        // more than one profile, so a single profile is listed without a heading.
        if (profilesList != null && !profilesList.isEmpty()) {
            profilesAdapter.setItems(profilesList);
            profilesTitle.setVisibility(profilesList.size() > 1 ? View.VISIBLE : View.GONE);
        } else {
            profilesAdapter.clearItems();
            profilesTitle.setVisibility(View.GONE);
        }

        // The email row follows isAccountDetailsHidden on every refresh, and shows again whenever
        // details are not hidden.
        if (ProfileUtils.isAccountDetailsHidden()) {
            emailLayout.setVisibility(View.GONE);
        } else {
            emailLayout.setVisibility(View.VISIBLE);
        }

        if (ConfigManager.BillingConfig.hasNonNoneBillingType() && !ProfileUtils.isAccountDetailsHidden()) {
            paymentMethodLayout.setVisibility(View.VISIBLE);
        } else {
            paymentMethodLayout.setVisibility(View.GONE);
        }

        // Uses the response that AccountResponseHandler stored. With no stored response or rider
        // account, the email and payment views keep their current values.
        GetAccountResponse accountResponse = ViaRiderApplication.getInstance().getSessionManager().getAccountResponse();

        if (accountResponse != null && accountResponse.getRiderAccount() != null) {
            // Set Payment method details
            if (accountResponse.getRiderAccount().getRiderProfile().getContact() != null) {
                emailText.setText(accountResponse.getRiderAccount().getRiderProfile().getContact().getEmail());
            }

            // Every branch below sets the name and digits text for this method's type.
            PaymentMethodDetails defaultMethod = ProfileUtils.getDefaultPaymentMethod(accountResponse.getRiderAccount());

            if (defaultMethod != null) {
                switch (defaultMethod.getPaymentMethod()) {
                    case CREDIT_CARD:
                        if (defaultMethod.getViewableCardDetails() != null) {
                            ViewableCardDetails viewableCardDetails = defaultMethod.getViewableCardDetails();

                            // Corporate-only cards show the card name and no digits. Other cards
                            // show the type name when the type is known, otherwise the dots row,
                            // and in both cases the last four digits.
                            if (viewableCardDetails.isCorporateOnly()) {
                                cardNameText.setText(viewableCardDetails.getCCName());
                                cardDigitsText.setVisibility(View.GONE);
                            } else {
                                if (viewableCardDetails.getCreditCardType() != null) {
                                    cardNameText.setText(getString(viewableCardDetails
                                            .getCreditCardType().getCardNameId()));
                                    dotsLayout.setVisibility(View.GONE);
                                    cardNameText.setVisibility(View.VISIBLE);
                                } else {
                                    dotsLayout.setVisibility(View.VISIBLE);
                                    cardNameText.setVisibility(View.GONE);
                                }
                                cardDigitsText.setText(viewableCardDetails.getLastFourDigits());
                                cardDigitsText.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // PayPal shows the account email in place of a card name, with no digits.
                    case PAYPAL:
                        cardNameText.setText(defaultMethod
                                .getEmail());
                        cardNameText.setVisibility(View.VISIBLE);
                        cardDigitsText.setVisibility(View.GONE);
                        break;
                    // Wallet and generic methods show a resolved name, and show last four digits
                    // only when card details are present.
                    case WALLET:
                    case GENERIC_PAYMENT_METHOD:
                        cardNameText.setText(ProfileUtils.getPaymentMethodName(defaultMethod));
                        cardNameText.setVisibility(View.VISIBLE);
                        if (defaultMethod.getViewableCardDetails() != null) {
                            ViewableCardDetails viewableCardDetails = defaultMethod.getViewableCardDetails();
                            cardDigitsText.setText(viewableCardDetails.getLastFourDigits());
                            cardDigitsText.setVisibility(View.VISIBLE);
                        } else {
                            cardDigitsText.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        cardNameText.setText(ProfileUtils.getPaymentMethodName(defaultMethod));
                        cardNameText.setVisibility(View.VISIBLE);
                        cardDigitsText.setVisibility(View.GONE);
                }

            }

            // The icon is loaded even when there is no default method, using a null URL and the
            // placeholder from getPaymentMethodIconResId.
            ImageLoaderUtils.loadImageWithPlaceholder(
                    ObjectUtils.resolveOrNull(() -> defaultMethod.getSmallIconUrl()),
                    ProfileUtils.getPaymentMethodIconResId(defaultMethod, true, false),
                    cardLogo);

            // A missing method shows the none icon and text. Cash replaces the loaded icon with
            // the dark cash drawable; other types keep it.
            if (defaultMethod == null) {
                cardLogo.setImageResource(R.drawable.ic_card_none);
                cardNameText.setText(R.string.none);
            } else {
                switch (defaultMethod.getPaymentMethod()) {
                    case CASH:
                        cardLogo.setImageResource(R.drawable.ic_card_cash_dark);
                        break;
                    default:
                        break;
                }
                cardLogo.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setCountry(Country country) {
        // The Country object is stored as the phone-code view's tag beside its code and flag.
        countryPhoneCodeText.setText(country.getPhoneCode());
        countryPhoneCodeText.setTag(country);
        countryFlag.setImageResource(country.getFlagResId());
    }

    /**
     * Request Logout.
     */
    private void requestLogout() {
        logger.debug("logout button clicked");
        // Progress is shown before the request, and no handler here hides it. A failed logout is
        // only logged.
        progressLayout.setVisibility(View.VISIBLE);

        new LogoutRequest(
                getCredentialsOrLogin(),
                getCityId(),
                getClientInfo(),
                lr -> onLogoutResponse(lr),
                e -> logger.debug("Logout: error received")).send();
        // Marks the logout flow right after sending, not when the response arrives.
        MainActionsRepository.getInstance(getApplicationContext()).setInLogOutFlow(true);
    }

    private void requestResendVerificationEmail() {

        // The resend attempt is logged with origin "account" before the credentials are checked.
        AnalyticsLogger.logCustomProperty("email_validation_resend_email",
                "origin", "account", MParticle.EventType.Transaction);

        Optional<AuthCredentials> authOptional = credentialsRepository.getCredentials();
        // The overlay turns transparent while the resend runs. Every outcome turns it back to
        // white.
        progressLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        progressLayout.setVisibility(View.VISIBLE);

        // The credentials come from the credentials repository. Without them no request is sent, a
        // warning is logged and the overlay is hidden again.
        if (authOptional.isPresent()) {
            new ResendEmailVerificationRequest(authOptional.get(),
                    getCityId(),
                    getClientInfo(),
                    response -> onResendEmailSuccess(response),
                    error -> onResendEmailError(error))
                    .send();
        } else {
            logger.warning("requestResendVerificationEmail was called while user is not logged in");
            progressLayout.setVisibility(View.GONE);
            progressLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }

    }

    private void handleAnnouncementAction(AnnouncementButtonAction actionType) {
        // Only the open-mail and resend-email actions do anything; any other action is ignored.
        if (AnnouncementButtonAction.OPEN_MAIL.equals(actionType)) {
            EmailUtils.openMailApp(this);
        } else if (AnnouncementButtonAction.RESEND_EMAIL.equals(actionType)) {
            requestResendVerificationEmail();
        }
    }

    private String getConcessionDescriptionForSuccess() {
        // Reads the same description text as getWavDescriptionText, resolved through resolveOrNull
        // when the success result is logged.
        return wavToggleDescription.getText().toString();
    }

    private String getConcessionDescriptionForFailure() {
        // Identical to the success variant; only the result log that uses it differs.
        return wavToggleDescription.getText().toString();
    }

}
