package via.rider.activities;

import android.app.Activity;

import androidx.annotation.Nullable;

import via.rider.frontend.error.AuthError;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.login.LoginNavigator;

/**
 * The server refused the session's credentials: the rider starts over from the home screen, which
 * is asked for the login (and explains the logout there).
 */
public final class AuthErrorHandler {

    private static final ViaLogger logger = ViaLogger.getLogger(AuthErrorHandler.class);

    private AuthErrorHandler() {
    }

    public static void handleAuthError(@Nullable Activity activity, @Nullable AuthError error) {
        logger.warning("auth error" + (error != null ? " on " + error.getApiPath() + ": " + error.getMessage() : ""));
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LoginNavigator.navigateToLogin(activity);
    }

    /**
     * The same as {@link #handleAuthError(Activity, AuthError)}.
     */
    public static void handle(@Nullable Activity activity, @Nullable AuthError error) {
        handleAuthError(activity, error);
    }
}
