/*
 * Builds a horizontal chip in code from two equal-width text parts and a progress bar, and routes
 * taps through gates. The setters only store the listeners; the chip's own click handlers call
 * them when the view is enabled and the part's flags allow it. The enable flags also dim their
 * part, while the switchable flag only gates taps. showProgress and hideProgress work as a pair:
 * the first saves each part's visibility before hiding it, the second restores it, so a part
 * hidden elsewhere stays hidden.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import hannover.rider.R;

/**
 * The rider's profile (persona) and payment method chip of the map toolbar: a tap on the profile
 * part switches the profile, a tap on the payment part changes the payment method. Either part
 * can be disabled, and a progress indicator replaces both while a change is being saved.
 */
public class ProfilePaymentView extends LinearLayout {

    protected final CustomTextView profileView;
    protected final CustomTextView paymentView;
    private final ProgressBar progressBar;

    /**
     * All gates start open, so taps reach the listeners until a setter closes them.
     */
    private boolean profilesSwitchable = true;
    private boolean profilesEnabled = true;
    private boolean creditCardsEnabled = true;
    private View.OnClickListener paymentMethodClickListener;
    private View.OnClickListener profileSelectionClickListener;
    private int profileVisibility = VISIBLE;
    private int paymentVisibility = VISIBLE;

    public ProfilePaymentView(Context context) {
        this(context, null);
    }

    public ProfilePaymentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfilePaymentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        profileView = new CustomTextView(context);
        paymentView = new CustomTextView(context);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        profileView.setHint(R.string.toolbar_profile);
        paymentView.setText(R.string.toolbar_payment);
        // 8 dp in pixels, truncated; at density 2.0 this is 16 px on every side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        profileView.setPadding(padding, padding, padding, padding);
        paymentView.setPadding(padding, padding, padding, padding);
        // Width 0 with weight 1 makes the two text parts share equally the width left after the
        // progress bar.
        addView(profileView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(paymentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        profileView.setOnClickListener(v -> {
            // The tap is swallowed unless the view, the profiles flag and the switchable flag all
            // allow it and a listener is set.
            if (isEnabled() && profilesEnabled && profilesSwitchable && profileSelectionClickListener != null) {
                profileSelectionClickListener.onClick(v);
            }
        });
        paymentView.setOnClickListener(v -> {
            // The payment part needs only the view's enabled state and the credit cards flag.
            if (isEnabled() && creditCardsEnabled && paymentMethodClickListener != null) {
                paymentMethodClickListener.onClick(v);
            }
        });
    }

    public void setPaymentMethodClickListener(@Nullable View.OnClickListener listener) {
        this.paymentMethodClickListener = listener;
    }

    public void setProfileSelectionClickListener(@Nullable View.OnClickListener listener) {
        this.profileSelectionClickListener = listener;
    }

    /** Whether a tap on the profile switches it (a rider with one profile has nothing to switch to). */
    public void setProfilesSwitchable(boolean switchable) {
        this.profilesSwitchable = switchable;
    }

    public void setProfilesEnabled(boolean enabled) {
        this.profilesEnabled = enabled;
        // A disabled part is drawn at half opacity but stays visible and clickable; the tap
        // handler does the refusing.
        profileView.setAlpha(enabled ? 1f : 0.5f);
    }

    public void setCreditCardsEnabled(boolean enabled) {
        this.creditCardsEnabled = enabled;
        paymentView.setAlpha(enabled ? 1f : 0.5f);
    }

    public void setProfileText(@Nullable CharSequence text) {
        profileView.setText(text);
    }

    public void setPaymentText(@Nullable CharSequence text) {
        paymentView.setText(text);
    }

    public boolean isProgressVisible() {
        return progressBar.getVisibility() == VISIBLE;
    }

    public void showProgress() {
        // A second call would save the INVISIBLE set by the first, and hideProgress could no
        // longer restore the real visibilities.
        if (isProgressVisible()) {
            return;
        }
        // E.g. a collapsed payment part is GONE here, so it is GONE again after hideProgress.
        profileVisibility = profileView.getVisibility();
        paymentVisibility = paymentView.getVisibility();
        progressBar.setVisibility(VISIBLE);
        // INVISIBLE keeps the parts' space, so the chip does not shrink to the progress bar's
        // width.
        profileView.setVisibility(INVISIBLE);
        paymentView.setVisibility(INVISIBLE);
    }

    /** Hides the progress and shows the parts as they were before it. */
    public void hideProgress() {
        if (!isProgressVisible()) {
            return;
        }
        progressBar.setVisibility(GONE);
        profileView.setVisibility(profileVisibility);
        paymentView.setVisibility(paymentVisibility);
    }
}
