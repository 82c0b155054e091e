package via.rider.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import hannover.rider.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.listeners.ProfileUpdateListener;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.CustomTextView;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.history.PaymentEvent;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.request.UpdateProfileRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.managers.HeartBeatManager;

/**
 * The rider's profiles (personas) and their payment methods, as the session's account answer
 * holds them. The current profile is the one the last heartbeat named active; before any, the
 * personal profile.
 */
public class ProfileUtils {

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
     * Logs that the rider switches from one profile to another: both profiles' types, where the
     * switch was made and the ride's status at that moment.
     */
    public static void trackPersonaSwitch(@Nullable PersonaInfo fromPersona, @Nullable PersonaInfo toPersona,
                                          @Nullable AccessFromScreenEnum accessFromScreen, @Nullable RideStatus rideStatus) {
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
     * Profile names are shown in the bold typeface.
     */
    public static void styleProfileName(@NonNull CustomTextView profileName) {
        profileName.setFont(profileName.getContext().getString(R.string.typeface_bold));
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
        view.setPaymentMethodName(hasPayment ? payment.getName() : null);
        view.setPaymentMethodNameVisible(hasPayment);
        view.setPrimaryPaymentLogoVisible(hasPayment);
        if (hasPayment) {
            view.loadPrimaryPaymentLogo(R.drawable.ic_card_none, payment.getSmallIconUrl());
        }
        view.setSecondaryPaymentLogoVisible(false);
        view.updatePayingWithLabel(hasPayment, hasPayment ? payment.getPaymentMethod() : null);
    }
}
