/*
 * Logs the rider into mParticle by customer id with one automatic retry, tracks an authentication
 * analytics event, and pushes payment, profile and subscription attributes onto the current
 * mParticle user. The retry budget is a static counter shared by all login calls: a failure spends
 * it and a success restores it to 1.
 */
package via.rider.util;

import com.mparticle.MParticle;
import com.mparticle.identity.IdentityApiRequest;
import com.mparticle.identity.MParticleUser;

import via.rider.ViaRiderApplication;
import via.rider.activities.BaseRiderActivity;
import via.rider.analytics.logs.authentication.AuthenticationAnalyticsEvent;
import via.rider.tracking.AnalyticsTracker;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.MParticleLoginType;
import via.rider.repository.RiderConfigurationRepository;

/**
 * Util for sending interactions with mParticle Service.
 * - Log In
 * - Update user attributes
 */

public class MParticleUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(MParticleUtils.class);
    /**
     * Retries left for login; every login call draws from this same counter, so overlapping
     * failures share the single retry.
     */
    private static int loginRetryCounter = 1;

    private static String resolveSignUpType(BaseRiderActivity activity) {
        // Yields "otp" only when the configured sign-up type equals "otp"; otherwise, or when
        // resolveOrElse returns its FALSE default, it yields "email_password".
        return ObjectUtils.resolveOrElse(
            () -> RiderConfigurationRepository
                    .getInstance(activity)
                    .getSignUpConfigurations()
                    .getSignUpType()
                    .equals("otp"),
            // Default sign up type is email_password
            Boolean.FALSE) ? "otp" : "email_password";
    }

    private static void loginWithRetry(MParticle mParticle, IdentityApiRequest request) {
        mParticle.Identity().login(request)
                .addFailureListener(identityApiResult -> {
                    // If onFailure, retry login
                    if (loginRetryCounter > 0) {
                        // The counter drops before the retry starts; the retry tracks no
                        // further analytics event.
                        loginRetryCounter--;
                        // Trace: the counter starts at 1, the first failure drops it to 0 and
                        // retries, and a second failure finds 0 and only logs, so one login call
                        // makes at most two attempts. The error is logged on every failure,
                        // including the one that starts the retry.
                        loginWithRetry(mParticle, request);
                    }
                    logger.error("loginToMParticle() onFailure() "+ "Identity Error" + identityApiResult.toString());
                }).addSuccessListener(identityApiResult -> {
                    MParticleUser user = identityApiResult.getUser();
                    logger.debug("loginToMParticle() onSuccess() user: " + user);
                    // Reset retry logic counter after logged
                    loginRetryCounter = 1;
                });
    }

    /**
     * Log in to mParticle and track the authentication analytics event.
     */
    public static void loginToMParticle(BaseRiderActivity activity, MParticleLoginType type, String snapshotId, String rlid, String loginMethod) {

        // On login failure the login is retried once.
        IdentityApiRequest request = IdentityApiRequest.withEmptyUser()
                .customerId(String.valueOf(rlid))
                .build();
        MParticle mParticle = MParticle.getInstance();
        // Without an mParticle instance the login is skipped and reported to the exception
        // handler, but the analytics event below is still tracked.
        if((mParticle) != null) {
            loginWithRetry(mParticle, request);
        } else {
            ViaRiderApplication.getInstance().getExceptionHandler().logMessage("MParticle instance is null in MPArticle login");
            logger.error("MParticle instance is null");
        }
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
        AuthenticationAnalyticsEvent authenticationAnalyticsEvent = new AuthenticationAnalyticsEvent(resolveSignUpType(activity), type.getValue(), loginMethod);
        analyticsTracker.trackAnalyticsLog(authenticationAnalyticsEvent);
    }

    /**
     * Update user attributes of the current mParticle user.
     */
    public static void updateUserAttributes() {
        MParticleUser currentUser = ObjectUtils.resolveOrNull(() -> MParticle.getInstance().Identity().getCurrentUser());
        // When no current user resolves, no attribute is updated.
        if (currentUser == null) return;

        RiderAccount riderAccount  = ObjectUtils.resolveOrElse(() -> ViaRiderApplication.getInstance().getSessionManager().getAccountResponse().getRiderAccount(),null);
        // The defaults differ: the payment method falls back to the literal string "null", the
        // profile type to an empty string.
        String paymentMethod = ObjectUtils.resolveOrElse(() -> ProfileUtils.getCurrentPaymentDetails().getPaymentMethod().getServerName(), "null");
        String profileType = ObjectUtils.resolveOrElse(() -> ProfileUtils.getCurrentPersona().getPersonaType().name(), "");
        // Sent as "Y" only when an account was resolved and it has an active subscription.
        boolean active_viapass = riderAccount != null && riderAccount.getActiveSubscription() != null;

        currentUser.setUserAttribute("default_pm_type", paymentMethod);
        currentUser.setUserAttribute("profile_type", profileType);
        currentUser.setUserAttribute("active_viapass", active_viapass ? "Y" : "N");
    }
}
