package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import hannover.rider.R;

/**
 * Base of the map's panels that show the rider's profile and payment method while booking or
 * riding: a profile part (a tap chooses another profile) and a payment part (a tap changes the
 * payment method), shown, disabled or replaced by a progress indicator as the ride flow asks.
 * The subclass's layout holds the two parts and the progress.
 */
public abstract class PaymentMethodsView extends BaseLayoutView {

    protected View profileLayout;
    protected View paymentLayout;
    protected View progressView;

    public PaymentMethodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();
        profileLayout = findViewById(R.id.llPaymentMethodsProfile);
        paymentLayout = findViewById(R.id.llPaymentMethodsPayment);
        progressView = findViewById(R.id.pbPaymentMethods);
    }

    public void setPaymentMethodClickListener(@Nullable View.OnClickListener listener) {
        if (paymentLayout != null) {
            paymentLayout.setOnClickListener(listener);
        }
    }

    public void setProfileSelectionClickListener(@Nullable View.OnClickListener listener) {
        if (profileLayout != null) {
            profileLayout.setOnClickListener(listener);
        }
    }

    /**
     * A disabled panel stays visible, dimmed, and ignores taps.
     */
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
        if (profileLayout != null) {
            profileLayout.setEnabled(enabled);
        }
        if (paymentLayout != null) {
            paymentLayout.setEnabled(enabled);
        }
    }

    /**
     * Shows (or hides) the panel. The profile part is shown when asked for, or for a corporate
     * profile when that is asked for; during a ride (or with a ride booked) the payment method
     * can't be changed.
     */
    public void showPaymentMethods(boolean show, boolean showProfile, boolean hasRide, boolean showCorpProfile, boolean inRide) {
        setVisibility(show ? VISIBLE : GONE);
        if (profileLayout != null) {
            profileLayout.setVisibility(showProfile || showCorpProfile ? VISIBLE : GONE);
        }
        if (paymentLayout != null) {
            paymentLayout.setEnabled(isEnabled() && !inRide && !hasRide);
        }
    }

    public void showLoading(boolean loading) {
        if (progressView != null) {
            progressView.setVisibility(loading ? VISIBLE : GONE);
        }
        if (paymentLayout != null) {
            paymentLayout.setVisibility(loading ? INVISIBLE : VISIBLE);
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    /**
     * Back to the start: hidden, enabled, no progress.
     */
    public void reset() {
        showLoading(false);
        setViewEnabled(true);
        dismiss();
    }
}
