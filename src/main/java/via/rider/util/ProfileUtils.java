package via.rider.util;

import android.content.Context;

import androidx.annotation.NonNull;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.mparticle.MParticle;

import hannover.rider.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.app.provider.AppRepositories;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.Optional;
import via.rider.model.SerializableUserPhoto;
import via.rider.repository.UserPhotoRepository;
import via.rider.activities.BaseProfilePaymentActivity;
import via.rider.activities.BaseRiderActivity;
import via.rider.activities.ChangePaymentMethodActivity;
import via.rider.activities.EditProfileActivity;
import via.rider.activities.ProfilePaymentView;
import via.rider.activities.listeners.ProfileUpdateListener;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.CustomTextView;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.history.PaymentEvent;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.rider.DisabledAccountFields;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.rider.configurations.HiddenAccountFields;
import via.rider.model.ProfileItem;
import via.rider.frontend.request.UpdateProfileRequest;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.managers.ConfigManager;
import via.rider.managers.HeartBeatManager;

/**
 * The rider's profiles (personas) and their payment methods, as the session's account answer
 * holds them. The current profile is the one the last heartbeat named active; before any, the
 * personal profile.
 */
public class ProfileUtils {

    /**
     * The ways the payment-methods screens are opened for a profile: editing an existing profile,
     * creating a business profile, or choosing the default payment method. Each names the profile
     * type it is about and the description the screen shows.
     */
    public enum ProfilesFlow {
        EDIT_PERSONAL_PROFILE(PersonaType.PERSONAL, R.string.profile_flow_edit_description),
        EDIT_SELF_BUSINESS_PROFILE(PersonaType.SELF_BUSINESS, R.string.profile_flow_edit_description),
        EDIT_CORPORATE_BUSINESS_PROFILE(PersonaType.CORPORATE_BUSINESS, R.string.profile_flow_edit_description),
        NEW_SELF_BUSINESS_PROFILE(PersonaType.SELF_BUSINESS, R.string.profile_flow_new_description),
        NEW_CORPORATE_BUSINESS_PROFILE(PersonaType.CORPORATE_BUSINESS, R.string.profile_flow_new_description),
        SET_DEFAULT_PAYMENT_METHOD(PersonaType.PERSONAL, R.string.profile_flow_set_default_description);

        private final PersonaType personalType;
        @StringRes
        private final int descriptionId;

        ProfilesFlow(PersonaType personalType, @StringRes int descriptionId) {
            this.personalType = personalType;
            this.descriptionId = descriptionId;
        }

        public PersonaType getPersonalType() {
            return personalType;
        }

        @StringRes
        public int getDescriptionId() {
            return descriptionId;
        }

        /**
         * The flow passed in an intent as its ordinal; the personal profile's edit flow for an
         * unknown one.
         */
        public static ProfilesFlow getType(int ordinal) {
            ProfilesFlow[] flows = values();
            return ordinal >= 0 && ordinal < flows.length ? flows[ordinal] : EDIT_PERSONAL_PROFILE;
        }

        /**
         * The edit flow of a profile of this type.
         */
        public static ProfilesFlow editFlowOf(@Nullable PersonaType type) {
            if (type == PersonaType.SELF_BUSINESS) {
                return EDIT_SELF_BUSINESS_PROFILE;
            }
            if (type == PersonaType.CORPORATE_BUSINESS) {
                return EDIT_CORPORATE_BUSINESS_PROFILE;
            }
            return EDIT_PERSONAL_PROFILE;
        }
    }

    private static final String PROFILE_FLOW_TYPE_EXTRA = "via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA";
    private static final String PERSONA_INFO_EXTRA = "via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA";
    private static final String FROM_SCREEN_EXTRA = "via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA";
    private static final int REQUEST_CODE_PROFILE = 23;
    private static final int REQUEST_CODE_PAYMENT_METHODS = 14;

    /** The profile the last switch asked for, and the one the server accepted (with the heartbeat time then). */
    private static Long switchTargetPersonaId;
    private static Long chosenPersonaId;
    private static long chosenAtHeartbeatTime;

    private static List<PersonaInfo> getPersonas() {
        GetAccountResponse account = ViaRiderApplication.getInstance().getSessionManager().getAccountResponse();
        if (account == null || account.getPersonas() == null || account.getPersonas().getPersonas() == null) {
            return Collections.emptyList();
        }
        return account.getPersonas().getPersonas();
    }

    private static List<PaymentMethodDetails> getPaymentMethods() {
        GetAccountResponse account = ViaRiderApplication.getInstance().getSessionManager().getAccountResponse();
        if (account == null || account.getRiderAccount() == null || account.getRiderAccount().getPaymentMethodDetails() == null) {
            return Collections.emptyList();
        }
        return account.getRiderAccount().getPaymentMethodDetails();
    }

    /**
     * The current profile; null when the account has none.
     */
    @Nullable
    public static PersonaInfo getCurrentPersona() {
        List<PersonaInfo> personas = getPersonas();
        HeartBeatResponse lastHeartBeat = HeartBeatManager.getInstance().getLastHeartBeat();
        Long activeId = lastHeartBeat != null ? lastHeartBeat.getActivePersonaId() : null;
        // A profile the server just accepted is current until a later heartbeat names one.
        if (chosenPersonaId != null && HeartBeatManager.getInstance().getLastHeartbeatTime() <= chosenAtHeartbeatTime) {
            activeId = chosenPersonaId;
        }
        PersonaInfo personal = null;
        for (PersonaInfo persona : personas) {
            if (activeId != null && activeId.equals(persona.getPersonaId())) {
                return persona;
            }
            if (personal == null && persona.getPersonaType() == PersonaType.PERSONAL) {
                personal = persona;
            }
        }
        if (personal != null) {
            return personal;
        }
        return personas.isEmpty() ? null : personas.get(0);
    }

    /**
     * The profile a switch moves to: the one after the current profile in the account's list,
     * wrapping round to the first; null when the account has fewer than two profiles.
     */
    @Nullable
    public static PersonaInfo getNextPersona() {
        List<PersonaInfo> personas = getPersonas();
        if (personas.size() < 2) {
            return null;
        }
        int index = personas.indexOf(getCurrentPersona());
        return personas.get((index + 1) % personas.size());
    }

    /**
     * The payment method the profile pays with: its default one; null when it has none the
     * account knows.
     */
    @Nullable
    public static PaymentMethodDetails getPaymentDetails(@Nullable PersonaInfo persona) {
        if (persona == null || persona.getDefaultPaymentMethodId() == null) {
            return null;
        }
        for (PaymentMethodDetails method : getPaymentMethods()) {
            if (persona.getDefaultPaymentMethodId().equals(method.getId())) {
                return method;
            }
        }
        return null;
    }

    /**
     * The payment method of the current profile.
     */
    @Nullable
    public static PaymentMethodDetails getCurrentPaymentDetails() {
        return getPaymentDetails(getCurrentPersona());
    }

    /**
     * Whether the account already holds a payment method of {@code type}.
     */
    public static boolean hasPaymentMethodOfType(PaymentMethodType type) {
        for (PaymentMethodDetails method : getPaymentMethods()) {
            if (type != null && type.equals(method.getPaymentMethod())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the account holds a credit card.
     */
    public static boolean hasCreditCard() {
        return hasPaymentMethodOfType(PaymentMethodType.CREDIT_CARD);
    }

    /**
     * Whether the account holds a payment method other than a credit card (a wallet, a voucher,
     * cash and the like).
     */
    public static boolean hasAlternativePaymentMethod() {
        for (PaymentMethodDetails method : getPaymentMethods()) {
            if (method.getPaymentMethod() != null && !PaymentMethodType.CREDIT_CARD.equals(method.getPaymentMethod())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs that the rider switches from one profile to another: both profiles' types, where the
     * switch was made and the ride's status at that moment.
     */
    public static void trackPersonaSwitch(@Nullable PersonaInfo fromPersona, @Nullable PersonaInfo toPersona,
                                          @Nullable AccessFromScreenEnum accessFromScreen, @Nullable RideStatus rideStatus) {
        switchTargetPersonaId = toPersona != null ? toPersona.getPersonaId() : null;
        Map<String, String> params = new HashMap<>();
        params.put("from_profile_type", fromPersona != null && fromPersona.getPersonaType() != null ? fromPersona.getPersonaType().name() : null);
        params.put("to_profile_type", toPersona != null && toPersona.getPersonaType() != null ? toPersona.getPersonaType().name() : null);
        params.put("access_from_screen", accessFromScreen != null ? accessFromScreen.getValue() : null);
        params.put("ride_status", rideStatus != null ? rideStatus.name() : null);
        AnalyticsLogger.logCustomProperty("profile_switch", MParticle.EventType.Navigation, params);
    }

    /**
     * Sends the rider's changed profile; the listener hears the answer or the error.
     */
    public static void updateProfile(AuthCredentials credentials, Long cityId, ClientInfo clientInfo,
                                     RiderProfile riderProfile, ProfileUpdateListener listener) {
        new UpdateProfileRequest(credentials, cityId, riderProfile, clientInfo,
                listener::onSuccess, listener::onError).send();
    }

    /**
     * The server accepted the switch asked for last: that profile is current from now on.
     */
    public static void updateCurrentPersona(@Nullable ChoosePersonaResponse response) {
        if (switchTargetPersonaId != null) {
            chosenPersonaId = switchTargetPersonaId;
            chosenAtHeartbeatTime = HeartBeatManager.getInstance().getLastHeartbeatTime();
        }
    }

    /**
     * Whether the profile with this id is not the current one, e.g. the heartbeat names another
     * profile than the app shows; false for no id.
     */
    public static boolean isActivePersonaChanged(@Nullable Long personaId) {
        if (personaId == null) {
            return false;
        }
        PersonaInfo current = getCurrentPersona();
        return current == null || !personaId.equals(current.getPersonaId());
    }

    public static boolean isNewProfileFlow(@Nullable ProfilesFlow flow) {
        return flow == ProfilesFlow.NEW_SELF_BUSINESS_PROFILE || flow == ProfilesFlow.NEW_CORPORATE_BUSINESS_PROFILE;
    }

    public static boolean isEditProfileFlow(@Nullable ProfilesFlow flow) {
        return flow == ProfilesFlow.EDIT_PERSONAL_PROFILE || flow == ProfilesFlow.EDIT_SELF_BUSINESS_PROFILE
                || flow == ProfilesFlow.EDIT_CORPORATE_BUSINESS_PROFILE;
    }

    public static boolean isSetDefaultFlow(@Nullable ProfilesFlow flow) {
        return flow == ProfilesFlow.SET_DEFAULT_PAYMENT_METHOD;
    }

    /**
     * The account's profile with this id; null when it has none.
     */
    @Nullable
    public static PersonaInfo getPersonaById(@Nullable Long personaId) {
        if (personaId == null) {
            return null;
        }
        for (PersonaInfo persona : getPersonas()) {
            if (personaId.equals(persona.getPersonaId())) {
                return persona;
            }
        }
        return null;
    }

    /**
     * The id of the payment method the profile pays with; -1 when it has none.
     */
    public static long getDefaultPaymentMethodId(@Nullable Long personaId) {
        PersonaInfo persona = getPersonaById(personaId);
        return persona != null && persona.getDefaultPaymentMethodId() != null ? persona.getDefaultPaymentMethodId() : -1L;
    }

    /**
     * The account's payment method with this id; null when it has none.
     */
    @Nullable
    public static PaymentMethodDetails getPaymentMethodDetails(@Nullable Long paymentMethodId) {
        if (paymentMethodId == null) {
            return null;
        }
        for (PaymentMethodDetails method : getPaymentMethods()) {
            if (paymentMethodId.equals(method.getId())) {
                return method;
            }
        }
        return null;
    }

    public static int getPersonasCount() {
        return getPersonas().size();
    }

    public static boolean hasMultiplePersonas() {
        return getPersonasCount() > 1;
    }

    /**
     * Profiles are on when the account comes with its profiles.
     */
    public static boolean isProfilesEnabled() {
        return !getPersonas().isEmpty();
    }

    /**
     * A business profile can be removed while the rider keeps another profile.
     */
    public static boolean canRemoveProfile() {
        return hasMultiplePersonas();
    }

    /**
     * The rows of the account screen's profile list, the current profile marked; without the
     * personal profile unless asked for. While the rider has no business profile of their own, a
     * last row (without a profile) adds one.
     */
    public static ArrayList<ProfileItem> getProfileItems(boolean includePersonal) {
        ArrayList<ProfileItem> items = new ArrayList<>();
        PersonaInfo current = getCurrentPersona();
        boolean hasSelfBusiness = false;
        for (PersonaInfo persona : getPersonas()) {
            hasSelfBusiness |= persona.getPersonaType() == PersonaType.SELF_BUSINESS;
            if (!includePersonal && persona.getPersonaType() == PersonaType.PERSONAL) {
                continue;
            }
            items.add(new ProfileItem(persona, current != null && persona.getPersonaId() != null
                    && persona.getPersonaId().equals(current.getPersonaId())));
        }
        if (isProfilesEnabled() && !hasSelfBusiness) {
            items.add(new ProfileItem(null, false));
        }
        return items;
    }

    @Nullable
    private static RiderProfile getRiderProfile() {
        GetAccountResponse account = ViaRiderApplication.getInstance().getSessionManager().getAccountResponse();
        return account != null && account.getRiderAccount() != null ? account.getRiderAccount().getRiderProfile() : null;
    }

    private static boolean isAccountFieldDisabled(String key) {
        RiderProfile profile = getRiderProfile();
        if (profile == null || profile.getDisabledAccountFields() == null) {
            return false;
        }
        for (DisabledAccountFields field : profile.getDisabledAccountFields()) {
            if (key.equals(field.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The account's e-mail (and with it the payment details) is hidden when the profile lists the
     * e-mail among its hidden fields.
     */
    public static boolean isAccountDetailsHidden() {
        RiderProfile profile = getRiderProfile();
        if (profile == null || profile.getHiddenAccountFields() == null) {
            return false;
        }
        for (HiddenAccountFields field : profile.getHiddenAccountFields()) {
            if ("email".equals(field.getKey())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmailEditDisabled() {
        return isAccountFieldDisabled("email");
    }

    public static boolean isPaymentMethodEditLocked() {
        return isAccountFieldDisabled("payment_method");
    }

    /**
     * The account's default payment method; null when it has none.
     */
    @Nullable
    public static PaymentMethodDetails getDefaultPaymentMethod(@Nullable RiderAccount account) {
        if (account == null || account.getPaymentMethodDetails() == null) {
            return null;
        }
        for (PaymentMethodDetails method : account.getPaymentMethodDetails()) {
            if (method.isDefault()) {
                return method;
            }
        }
        return null;
    }

    /**
     * The name a payment method type is shown under.
     */
    public static String getPaymentMethodTypeName(@Nullable PaymentMethodType type) {
        int nameId;
        if (type == null) {
            nameId = R.string.payment_method_credit_card;
        } else {
            switch (type) {
                case PAYPAL: nameId = R.string.payment_method_paypal; break;
                case GOOGLE_PAY: nameId = R.string.payment_method_google_pay; break;
                case APPLE_PAY: nameId = R.string.payment_method_apple_pay; break;
                case SEPA: nameId = R.string.payment_method_sepa; break;
                case VOUCHER: nameId = R.string.payment_method_voucher; break;
                case CASH: nameId = R.string.payment_method_cash; break;
                case NRCC: nameId = R.string.payment_method_nrcc; break;
                case OPAL_PAY: nameId = R.string.payment_method_opal_pay; break;
                case WALLET: nameId = R.string.payment_method_wallet; break;
                case GENERIC_PAYMENT_METHOD: nameId = R.string.payment_method_generic; break;
                default: nameId = R.string.payment_method_credit_card;
            }
        }
        return ViaRiderApplication.getInstance().getString(nameId);
    }

    /**
     * The name a payment method is shown under: its own name, else a card's type, a PayPal
     * account's e-mail, or the name of its type.
     */
    @Nullable
    public static String getPaymentMethodName(@Nullable PaymentMethodDetails method) {
        if (method == null) {
            return null;
        }
        if (!TextUtils.isEmpty(method.getName())) {
            return method.getName();
        }
        ViewableCardDetails card = method.getViewableCardDetails();
        if ((method.getPaymentMethod() == null || method.getPaymentMethod() == PaymentMethodType.CREDIT_CARD)
                && card != null && card.getCreditCardType() != null) {
            return ViaRiderApplication.getInstance().getString(card.getCreditCardType().getCardNameId());
        }
        if (method.getPaymentMethod() == PaymentMethodType.PAYPAL && !TextUtils.isEmpty(method.getEmail())) {
            return method.getEmail();
        }
        return getPaymentMethodTypeName(method.getPaymentMethod());
    }

    /**
     * The icon shown for a payment method until (or instead of) its own icon: the "none" icon for
     * no method or a greyed-out one, the cash icon (dark or light) for cash, else the card icon.
     */
    @DrawableRes
    public static int getPaymentMethodIconResId(@Nullable PaymentMethodDetails method, boolean dark, boolean greyedOut) {
        if (method == null || greyedOut) {
            return R.drawable.ic_card_none;
        }
        if (method.getPaymentMethod() == PaymentMethodType.CASH) {
            return dark ? R.drawable.ic_card_cash_dark : R.drawable.ic_card_cash;
        }
        return R.drawable.ic_payment_card;
    }

    /**
     * Shows the name of a profile as profile names are shown: in bold.
     */
    public static void styleProfileName(@Nullable CustomTextView profileName) {
        if (profileName != null) {
            profileName.setTypeface(profileName.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Sends the rider's changed profile with the screen's credentials, city and client info.
     */
    public static void updateProfile(BaseRiderActivity activity, RiderProfile riderProfile, ProfileUpdateListener listener) {
        updateProfile(activity.getCredentialsOrLogin(), activity.getCityId(), activity.getClientInfo(), riderProfile, listener);
    }

    /**
     * Shows the server's announcement (nothing for none).
     */
    public static void showAnnouncement(Activity activity, @Nullable Announcement announcement,
                                        @Nullable DefaultAnnouncementDialog.AnnouncementListener listener) {
        if (announcement != null) {
            DialogUtils.showAnnouncementDialog(activity, announcement, DefaultAnnouncementDialog.AnnouncementType.DEFAULT,
                    listener, null);
        }
    }

    /**
     * Opens the rider's payment methods (choosing the default one of the current profile). With
     * refreshAccount, or while the session holds no account yet, the account is fetched first and
     * the progress shows until it arrives; a failed fetch shows its error and opens nothing. From
     * a ride screen the screen also offers ride credit and the pass.
     */
    public static void openPaymentMethods(BaseRiderActivity activity, AccessFromScreenEnum accessFromScreen,
                                          boolean refreshAccount, @Nullable View progressView) {
        if (!refreshAccount && ViaRiderApplication.getInstance().getSessionManager().getAccountResponse() != null) {
            startPaymentMethods(activity, accessFromScreen);
            return;
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        activity.fetchAccount(response -> {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            ViaRiderApplication.getInstance().getSessionManager().setAccountResponse(response);
            ViaRiderApplication.getInstance().getSessionManager().setRiderAccount(response.getRiderAccount());
            if (!activity.isFinishing()) {
                startPaymentMethods(activity, accessFromScreen);
            }
        }, error -> {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            if (!activity.isFinishing()) {
                activity.showErrorDialog(error, null);
            }
        }, new RequestFailureInvestigation(ProfileUtils.class, "openPaymentMethods"));
    }

    private static void startPaymentMethods(BaseRiderActivity activity, AccessFromScreenEnum accessFromScreen) {
        Intent intent = new Intent(activity, ChangePaymentMethodActivity.class);
        intent.putExtra(PROFILE_FLOW_TYPE_EXTRA, ProfilesFlow.SET_DEFAULT_PAYMENT_METHOD.ordinal());
        intent.putExtra(PERSONA_INFO_EXTRA, getCurrentPersona());
        intent.putExtra(FROM_SCREEN_EXTRA, accessFromScreen);
        activity.startSlideActivityForResult(intent, REQUEST_CODE_PAYMENT_METHODS);
    }

    /**
     * Whether a toolbar's profile-payment view is to be shown: asked for, billing on and a current
     * profile. In the ride flow it stays hidden while the account hides its payment details.
     */
    public static boolean shouldShowProfilePaymentView(Context context, @Nullable via.rider.components.ProfilePaymentView view,
                                                       boolean isRideFlow, boolean shouldShow) {
        if (!shouldShow || view == null || getCurrentPersona() == null || !ConfigManager.BillingConfig.hasNonNoneBillingType()) {
            return false;
        }
        return !isRideFlow || !isAccountDetailsHidden();
    }

    /**
     * Whether the rider has a current profile to show.
     */
    public static boolean isPersonaSelected() {
        return getCurrentPersona() != null;
    }

    /**
     * Shows the profile photo the rider chose (stored under the account id), or the default user
     * icon when there is none.
     */
    public static void loadProfileImage(Context context, ImageView imageView) {
        Optional<AuthCredentials> credentials = AppRepositories.getInstance().getCredentialsRepository().getCredentials();
        SerializableUserPhoto photo = credentials.isPresent()
                ? new UserPhotoRepository(context).getUserPhotoById(credentials.get().getId()) : null;
        ImageLoaderUtils.loadImageWithPlaceholder(photo != null ? photo.getPath() : null,
                R.drawable.ic_default_user_icon, imageView);
    }

    /**
     * Opens the profile of the tapped row for editing (its payment method and e-mail); the row
     * without a profile creates a business profile with the account's e-mail, paid with the card
     * chosen on the payment methods.
     */
    public static void handleProfileItemClick(BaseRiderActivity activity, @Nullable ProfileItem item, boolean fromAccount) {
        if (item == null) {
            return;
        }
        if (item.getPersona() == null) {
            RiderProfile riderProfile = getRiderProfile();
            Intent intent = new Intent(activity, ChangePaymentMethodActivity.class);
            intent.putExtra(PROFILE_FLOW_TYPE_EXTRA, ProfilesFlow.NEW_SELF_BUSINESS_PROFILE.ordinal());
            intent.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA",
                    riderProfile != null && riderProfile.getContact() != null ? riderProfile.getContact().getEmail() : null);
            intent.putExtra(FROM_SCREEN_EXTRA, fromAccount ? AccessFromScreenEnum.Account : AccessFromScreenEnum.Billing);
            activity.startSlideActivityForResult(intent, REQUEST_CODE_PROFILE);
            return;
        }
        PersonaInfo persona = item.getPersona();
        Intent intent = new Intent(activity, EditProfileActivity.class);
        intent.putExtra(PROFILE_FLOW_TYPE_EXTRA, ProfilesFlow.editFlowOf(persona.getPersonaType()).ordinal());
        intent.putExtra(PERSONA_INFO_EXTRA, persona);
        intent.putExtra(FROM_SCREEN_EXTRA, fromAccount ? AccessFromScreenEnum.Account : AccessFromScreenEnum.Billing);
        activity.startSlideActivityForResult(intent, REQUEST_CODE_PROFILE);
    }

    /**
     * Fills the profile-payment row with the current profile and its payment method. Returns
     * whether the row is to be shown: asked for, billing on and a current profile.
     */
    public static boolean setupPaymentView(BaseProfilePaymentActivity activity, ProfilePaymentView view,
                                           boolean fullWidth, boolean paymentEnabled, boolean showCardName,
                                           boolean shouldShow) {
        PersonaInfo persona = getCurrentPersona();
        if (!shouldShow || view == null || persona == null || !ConfigManager.BillingConfig.hasNonNoneBillingType()) {
            return false;
        }
        view.setFullWidth(fullWidth);
        view.setPaymentEnabled(paymentEnabled);
        PaymentMethodDetails method = getPaymentDetails(persona);
        if (method != null) {
            ViewableCardDetails card = method.getViewableCardDetails();
            boolean corporateCard = card != null && card.isCorporateOnly();
            String digits = card != null ? card.getLastFourDigits() : null;
            // a method with no card digits (a voucher) shows its name
            view.setCardViewMode(corporateCard, showCardName || TextUtils.isEmpty(digits));
            view.setCorporateCCName(card != null ? card.getCCName() : null);
            view.setCreditCardName(getPaymentMethodName(method));
            view.setCreditCardInfo(digits);
        }
        return true;
    }

    /**
     * Whether a history entry is a ride taken on a business profile (self or corporate business).
     */
    public static boolean isBusinessRide(@Nullable PaymentEvent paymentEvent) {
        if (paymentEvent == null || paymentEvent.getRideHistoryDetails() == null) {
            return false;
        }
        PersonaType personaType = paymentEvent.getRideHistoryDetails().getPersonaType();
        return personaType == PersonaType.SELF_BUSINESS || personaType == PersonaType.CORPORATE_BUSINESS;
    }

    /**
     * Fills a proposal's profile and payment row from the current profile: the profile's type
     * (shown only when the account has more than one profile) and the payment method it pays
     * with, with its name and logo.
     */
    public static void bindProfile(@NonNull Context context, @NonNull ProposalProfilePaymentView view) {
        PersonaInfo persona = getCurrentPersona();
        boolean showProfile = persona != null && persona.getPersonaType() != null && getPersonas().size() > 1;
        if (showProfile) {
            view.setProfileName(context.getString(persona.getPersonaType().getTextId()));
        }
        view.setProfileVisible(showProfile);

        PaymentMethodDetails payment = getPaymentDetails(persona);
        boolean hasPayment = payment != null;
        view.setPaymentMethodName(hasPayment ? getPaymentMethodName(payment) : null);
        view.setPaymentMethodNameVisible(hasPayment);
        view.setPrimaryPaymentLogoVisible(hasPayment);
        if (hasPayment) {
            view.loadPrimaryPaymentLogo(R.drawable.ic_card_none, payment.getSmallIconUrl());
        }
        view.setSecondaryPaymentLogoVisible(false);
        view.updatePayingWithLabel(hasPayment, hasPayment ? payment.getPaymentMethod() : null);
    }
}
