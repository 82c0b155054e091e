/*
 * Google Sign-In flow on top of the shared external sign-in steps. startSignIn builds a client
 * that requests an ID token, email and profile, takes its sign-in intent, and launches that intent
 * only after signOut has finished. This signs out any Google account signed in earlier before the
 * new sign-in starts. signOut builds the same options and passes the sign-out result to the
 * caller's listener. logSignInSuccess records the login like the base class but with a
 * caller-chosen sign-up method.
 */
package via.rider.model.viewModel;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.analytics.logs.authentication.AuthenticationAnalyticsEvent;
import via.rider.tracking.AnalyticsTracker;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;

public class GoogleSignInViewModel extends AbstractBaseExternalSignInViewModel {

    /**
     * Private logger that hides the protected one inherited from the base class.
     */
    private static final ViaLogger logger = ViaLogger.getLogger(GoogleSignInViewModel.class);

    @Override
    public void signOut(
            Activity activity,
            String idToken,
            @Nullable OnCompleteListener onSignOutCompleteListener) {

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(idToken)
                .requestEmail()
                .requestProfile()
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        // Registering with the activity scopes the listener to it, so the listener is removed when
        // the activity stops.
        mGoogleSignInClient.signOut().addOnCompleteListener(activity, onSignOutCompleteListener);
    }

    /**
     * Same analytics as logWebLoginSuccess in the base class, except the authentication event uses
     * signUpMethod instead of the fixed "sso".
     */
    public void logSignInSuccess(boolean isNewAccount, String providerUserId, String providerName, String providerEmail, String signUpMethod) {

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
        AuthenticationAnalyticsEvent authenticationAnalyticsEvent = new AuthenticationAnalyticsEvent(providerEmail, providerUserId, signUpMethod);
        AnalyticsTracker.getInstance().trackAnalyticsLog(authenticationAnalyticsEvent);
    }

    /**
     * RC_SIGN_IN is the request code the activity receives back with the sign-in result.
     */
    public void startSignIn(Activity activity, String idToken, int RC_SIGN_IN) {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(idToken)
                .requestEmail()
                .requestProfile()
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        // The intent is taken before signing out; the completion lambda launches it once sign-out
        // finishes, whether sign-out succeeded or failed.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        signOut(activity, idToken, task ->  activity.startActivityForResult(signInIntent, RC_SIGN_IN));
    }
}
