/*
 * Sign-in view model for when no provider sign-out is needed: signOut does nothing, so any
 * listener passed in is never called.
 */
package via.rider.model.viewModel;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;

public class EmptyExternalSignInViewModel extends AbstractBaseExternalSignInViewModel {
    @Override
    public void signOut(Activity activity, String idToken, @Nullable OnCompleteListener onSignOutCompleteListener) {
    }
}
