/*
 * Handles what happens after an external web login comes back. logWebLoginSuccess records the
 * login on two analytics channels. onExistingUser stores the account's credentials and a
 * first-time help-info record and sets the user id for the configured tracking frameworks. onError
 * shows either the server's announcement or a generic server-error dialog. The class keeps no
 * state beyond its static logger; the activity, repositories and callbacks are passed in on each
 * call.
 */
package via.rider.model.viewModel;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.leanplum.Leanplum;
import com.mparticle.MParticle;

import hannover.rider.R;

import java.util.HashMap;

import via.rider.activities.BaseRiderActivity;
import via.rider.analytics.logs.authentication.AuthenticationAnalyticsEvent;
import via.rider.tracking.AnalyticsTracker;
import via.rider.frontend.entity.weblogin.WhosAskingResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.statemachine.utils.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.ConfigManager;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.util.DialogUtils;

/**
 * Shared post-sign-in steps for external identity providers; subclasses supply only signOut.
 */
public abstract class AbstractBaseExternalSignInViewModel extends ViewModel {
    /**
     * Protected so subclasses can log through it; GoogleSignInViewModel declares its own private
     * logger with the same name, which hides this one inside that class.
     */
    protected static final ViaLogger logger = ViaLogger.getLogger(GoogleSignInViewModel.class);

    /**
     * Sends a Transaction custom event carrying the provider name and a new_user flag, then tracks
     * an authentication event whose sign-up method is fixed to "sso". For example, a new account
     * gives new_user "1" and an existing one gives "0".
     */
    public void logWebLoginSuccess(boolean isNewAccount, String providerUserId, String providerName, String providerEmail) {
        String signupAction = "webpage_login_success";

        AnalyticsLogger.logCustomProperty(
                signupAction,
                MParticle.EventType.Transaction,
                new HashMap<String, String>() {
                    {
                        put("3rd_party_name", providerName);
                        put("new_user", isNewAccount ? "1" : "0");
                    }
                }
        );

        AuthenticationAnalyticsEvent authenticationAnalyticsEvent = new AuthenticationAnalyticsEvent(providerEmail, providerUserId, "sso");
        AnalyticsTracker.getInstance().trackAnalyticsLog(authenticationAnalyticsEvent);
    }

    /**
     * The activity passed as defaultLocations is the context for the help-info repository. The
     * response must carry a who's-asking entry, because its id and token are read without a null
     * check.
     */
    public void onExistingUser(@NonNull BaseRiderActivity defaultLocations,
                               WhosAskingResponse response,
                               CredentialsRepository credentialsRepository,
                               LoginEmailRepository loginEmailRepository) {
        logger.debug("SignInViewModel: onExistingUser");

        // This account id keys the AppsFlyer user id, the help-info record and the saved
        // credentials below.
        long accountId = response.getWhosAsking().getId();

        // The AppsFlyer customer id is set only when that framework is configured.
        if (ConfigManager.FrameworksConfig.hasAppsFlyer()) {
            AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(accountId));
        }

        // A help-info record is created only when none exists for this account, so a returning
        // user keeps the one they have.
        UserHelpInfoRepository userHelpInfoRepository = new UserHelpInfoRepository(defaultLocations);
        if (userHelpInfoRepository.getUserHelpInfoById(accountId) == null) {
            SerializableUserHelpInfo userHelpInfo = new SerializableUserHelpInfo(accountId);
            userHelpInfo.setWaiveSurchargeThresholdShown(false);
            userHelpInfoRepository.add(userHelpInfo);
        }

        // Stores the id together with the auth token from the same response.
        credentialsRepository.saveCredentials(accountId, response.getWhosAsking().getAuthToken());
        // Leanplum content is refreshed once the signed-in account's credentials are stored.
        Leanplum.forceContentUpdate();
        // Marks the login as an IDM login; SignupViewModel sets the same flag from an intent
        // extra.
        loginEmailRepository.setIsIdmLogin(true);
    }


    /**
     * Shows exactly one dialog. Pressing its button calls closeCallback with null, if a callback
     * was given. A null error, or one without an announcement, gets the generic server-error text.
     */
    public void onError(@Nullable via.rider.frontend.entity.ride.Error error, BaseRiderActivity defaultLocations, ActionCallback closeCallback) {
        // check if there is a message that we need to show to the user
        if (error != null && error.getAnnouncement() != null) {
            Announcement announcement = error.getAnnouncement();
            logger.debug("WebLogin: onError = " + announcement.getBody());

            // Uses the announcement's title and body, and the label of its first button as the
            // dialog's button, so the announcement must have at least one button.
            DialogUtils.showDialog(defaultLocations,
                    announcement.getTitle(),
                    announcement.getBody(),
                    announcement.getButtons().get(0).getLabel(),
                    (dialog, which) -> {
                        if (closeCallback != null) {
                            closeCallback.call(null);
                        }
                    }, null, null, true);
        }
        else {
            DialogUtils.showMessageDialog(defaultLocations,
                    defaultLocations.getString(R.string.error_server),
                    (dialog, which) -> {
                        if (closeCallback != null) {
                            closeCallback.call(null);
                        }
                    });
        }
    }

    /**
     * Each provider defines how to sign out. The listener may be null, and implementations decide
     * whether it is ever called.
     */
    public abstract void signOut(
            Activity activity,
            String idToken,
            @Nullable OnCompleteListener onSignOutCompleteListener);
}
