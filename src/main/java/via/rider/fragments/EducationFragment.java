package via.rider.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import hannover.rider.R;

import via.rider.infra.logging.ViaLogger;

/**
 * The splash shown while the app starts: the service logo pulses until the start-up work is done,
 * then plays an exit animation. The logo is handed to the welcome screen as a shared element.
 */
public class EducationFragment extends Fragment {

    private static final ViaLogger logger = ViaLogger.getLogger(EducationFragment.class);

    private static final String SHARED_LOGO = "splash_logo";
    private static final long PULSE_DURATION = 600;
    private static final long EXIT_DURATION = 300;

    private View rootView;
    private View logoView;
    private AnimatorSet pulseAnimation;
    private Animator.AnimatorListener viaAnimationListener;
    private boolean enabled = true;
    private boolean cityReceived = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.splash_template_layout, container, false);
        logoView = rootView.findViewById(R.id.ivLogoOfService);
        if (logoView != null) {
            ViewCompat.setTransitionName(logoView, SHARED_LOGO);
        }
        rootView.setEnabled(enabled);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        startPulse();
    }

    @Override
    public void onStop() {
        stopPulse();
        super.onStop();
    }

    /**
     * The listener hears when the splash animation comes to its end: HomeActivity sets it once it
     * routes on, the city known or not (its login path, a failed city request), so the pulse then
     * ends after its current round, or at once if none runs. Null drops it.
     */
    public void setViaAnimationListener(@Nullable Animator.AnimatorListener listener) {
        viaAnimationListener = listener;
        if (listener != null) {
            onCityReceived();
        }
    }

    /**
     * The start-up work is done: the pulse stops after its current round and the listener is
     * told.
     */
    public void onCityReceived() {
        cityReceived = true;
        if (pulseAnimation == null) {
            notifyAnimationEnd();
        }
    }

    public void playExitAnimation(Animator.AnimatorListener listener) {
        stopPulse();
        if (logoView == null) {
            listener.onAnimationEnd(null);
            return;
        }
        AnimatorSet exit = new AnimatorSet();
        exit.playTogether(
                ObjectAnimator.ofFloat(logoView, "scaleX", logoView.getScaleX(), 0.8f),
                ObjectAnimator.ofFloat(logoView, "scaleY", logoView.getScaleY(), 0.8f));
        exit.setDuration(EXIT_DURATION);
        exit.addListener(listener);
        exit.start();
    }

    /**
     * Adds the logo as the shared element of the transaction to the welcome screen.
     */
    public void prepareTransaction(FragmentTransaction transaction) {
        if (logoView != null) {
            transaction.addSharedElement(logoView, SHARED_LOGO);
        }
    }

    /**
     * While disabled, the splash takes no touches.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (rootView != null) {
            rootView.setEnabled(enabled);
        }
    }

    private void startPulse() {
        if (logoView == null || cityReceived || pulseAnimation != null) {
            return;
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(logoView, "scaleX", 1f, 1.1f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(logoView, "scaleY", 1f, 1.1f, 1f);
        pulseAnimation = new AnimatorSet();
        pulseAnimation.playTogether(scaleX, scaleY);
        pulseAnimation.setDuration(PULSE_DURATION);
        pulseAnimation.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                if (cityReceived || !ValueAnimator.areAnimatorsEnabled()) {
                    // With animations off (the device's setting) the pulse would restart at once, endlessly
                    pulseAnimation = null;
                    if (cityReceived) {
                        notifyAnimationEnd();
                    }
                } else {
                    animation.start();
                }
            }
        });
        pulseAnimation.start();
    }

    private void stopPulse() {
        if (pulseAnimation != null) {
            AnimatorSet running = pulseAnimation;
            pulseAnimation = null;
            running.cancel();
        }
    }

    private void notifyAnimationEnd() {
        logger.debug("splash animation finished");
        if (viaAnimationListener != null) {
            viaAnimationListener.onAnimationEnd(null);
        }
    }
}
