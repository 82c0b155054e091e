/*
 * Keeps the pass, the purchase info and the auto-renew flag in fields that outlive the view. It
 * writes them into the views whenever they change and again in onViewCreated. The view references
 * are cleared in onDestroyView, and updateSubscriptionView treats a null title view as meaning
 * there is no view yet. isAutoRenewChecked reads the flag field, not the switch.
 */
package via.rider.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import hannover.rider.R;

import via.rider.callbacks.RefreshListener;
import via.rider.frontend.entity.purchase.BuySubscriptionInfo;
import via.rider.frontend.entity.purchase.Subscription;

/**
 * The rider's active pass: its title and expiry, and the auto-renew switch. The host
 * (RefreshListener) is told when the rider flips the switch; setting the switch from code does not
 * tell it. Values set before the view exists are shown once it is created.
 */
public class ActiveSubscriptionFragment extends Fragment {

    /**
     * Set from the host context in onAttach and null before that, which the switch listener checks
     * before calling it.
     */
    private RefreshListener listener;
    private Subscription subscription;
    private BuySubscriptionInfo buySubscriptionInfo;
    private boolean autoRenewChecked;

    private TextView titleText;
    private TextView expirationText;
    private SwitchCompat autoRenewSwitch;

    /**
     * Updates the field before telling the host, so onRefresh can already read the new state
     * through isAutoRenewChecked.
     */
    private final CompoundButton.OnCheckedChangeListener autoRenewListener = (buttonView, isChecked) -> {
        autoRenewChecked = isChecked;
        if (listener != null) {
            listener.onRefresh();
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement RefreshListener, or this cast throws.
        listener = (RefreshListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_active_subscription, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = view.findViewById(R.id.tvActiveSubscriptionTitle);
        expirationText = view.findViewById(R.id.tvActiveSubscriptionExpiration);
        autoRenewSwitch = view.findViewById(R.id.swAutoRenew);
        // Values set before the view existed are applied here, because the setters skipped the
        // view update then.
        updateSubscriptionView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the views lets updateSubscriptionView and setAutoRenewChecked see that no view
        // exists and skip UI work after the view is destroyed.
        titleText = null;
        expirationText = null;
        autoRenewSwitch = null;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
        // Before onViewCreated this only stores the value, since the update returns early.
        updateSubscriptionView();
    }

    /**
     * Only stored: nothing in this fragment shows it, so no view update follows.
     */
    public void setBuySubscriptionInfo(BuySubscriptionInfo buySubscriptionInfo) {
        this.buySubscriptionInfo = buySubscriptionInfo;
    }

    public BuySubscriptionInfo getBuySubscriptionInfo() {
        return buySubscriptionInfo;
    }

    public boolean isAutoRenewChecked() {
        return autoRenewChecked;
    }

    public void setAutoRenewChecked(boolean checked) {
        autoRenewChecked = checked;
        if (autoRenewSwitch != null) {
            // Detaching the listener is what keeps this change silent; without it setChecked would
            // fire autoRenewListener and call onRefresh. The listener is put back afterwards so
            // later taps still reach the host.
            autoRenewSwitch.setOnCheckedChangeListener(null);
            autoRenewSwitch.setChecked(checked);
            autoRenewSwitch.setOnCheckedChangeListener(autoRenewListener);
        }
    }

    /**
     * Shows the current pass and switch state; does nothing before the view exists.
     */
    public void updateSubscriptionView() {
        // titleText stands for all three views, because they are set together in onViewCreated and
        // cleared together in onDestroyView.
        if (titleText == null) {
            return;
        }
        titleText.setText(subscription != null ? subscription.getTitle() : null);
        String expiration = subscription != null ? subscription.getShortExpirationTerm() : null;
        expirationText.setText(expiration);
        // A null or empty expiry term hides the line with GONE, so it takes no space.
        expirationText.setVisibility(TextUtils.isEmpty(expiration) ? View.GONE : View.VISIBLE);
        // Applies the stored flag to the switch, for example when a new view is created after the
        // old one was destroyed.
        setAutoRenewChecked(autoRenewChecked);
    }

    /**
     * Does exactly what updateSubscriptionView does.
     */
    public void refreshView() {
        updateSubscriptionView();
    }
}
