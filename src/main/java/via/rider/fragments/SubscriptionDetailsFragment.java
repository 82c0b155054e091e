/*
 * Shows a progress view until setDetails supplies an answer, then shows its title, HTML details
 * and terms button, and sends button taps to the DataListener host. setDetails, clearDetails and
 * setPurchaseEnabled may run before the view exists or after it is gone, so their state lives in
 * fields. showDetails applies that state whenever a view is present, including once more from
 * onViewCreated. The purchase button is enabled only while purchaseEnabled is true and an answer
 * is held.
 */
package via.rider.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import hannover.rider.R;

import via.rider.callbacks.DataListener;
import via.rider.frontend.response.GetExtendedSubscriptionDetailsResponse;

/**
 * The details of one pass option (GetExtendedSubscriptionDetailsRequest) with its terms link and
 * the purchase button. The host (DataListener) gets the option id to buy through onCountChanged,
 * and the terms link and title through onPairUpdated. The option id comes from the analytics
 * parameters the host passes ("credit_purchase_option_id").
 */
public class SubscriptionDetailsFragment extends Fragment {

    /**
     * Set in onAttach; the click handlers still check it for null.
     */
    private DataListener listener;
    private GetExtendedSubscriptionDetailsResponse details;
    /**
     * Never null: clearDetails and setDetails always assign a fresh map, which getOptionId reads.
     */
    private Map<String, String> eventParams = new HashMap<>();
    /**
     * Kept so that a value set before the view exists still applies when showDetails first runs.
     */
    private boolean purchaseEnabled = true;

    /**
     * These view fields are filled in onViewCreated and cleared in onDestroyView, so they are null
     * outside the view's lifetime.
     */
    private View progress;
    private View content;
    private TextView titleText;
    private TextView detailsText;
    private TextView termsButton;
    private View purchaseButton;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement DataListener, or this cast throws.
        listener = (DataListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscription_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progress = view.findViewById(R.id.progress_layout);
        content = view.findViewById(R.id.llSubscriptionDetails);
        titleText = view.findViewById(R.id.tvSubscriptionDetailsTitle);
        detailsText = view.findViewById(R.id.tvSubscriptionDetails);
        termsButton = view.findViewById(R.id.tvSubscriptionTerms);
        purchaseButton = view.findViewById(R.id.btnPurchaseSubscription);

        // The listeners only forward the tap; each handler decides whether it has enough data to
        // act.
        purchaseButton.setOnClickListener(v -> onPurchaseClicked());
        termsButton.setOnClickListener(v -> onTermsClicked());
        // Applies any details or purchase state that arrived before the view was created.
        showDetails();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references lets the old views be collected, and the null content makes
        // later showDetails calls return early.
        progress = null;
        content = null;
        titleText = null;
        detailsText = null;
        termsButton = null;
        purchaseButton = null;
    }

    /**
     * Forgets the shown option; the fragment shows progress until setDetails.
     */
    public void clearDetails() {
        // With details null, showDetails shows progress and disables purchase until the next
        // setDetails.
        details = null;
        eventParams = new HashMap<>();
        showDetails();
    }

    public void setDetails(GetExtendedSubscriptionDetailsResponse response, Map<String, String> params) {
        details = response;
        // The map is copied so later changes to the caller's map cannot change the option id; a
        // null map becomes an empty one.
        eventParams = params != null ? new HashMap<>(params) : new HashMap<>();
        showDetails();
    }

    public void setPurchaseEnabled(boolean enabled) {
        purchaseEnabled = enabled;
        // Without a view, the stored flag is applied later by showDetails.
        if (purchaseButton != null) {
            purchaseButton.setEnabled(enabled);
        }
    }

    private void showDetails() {
        // All view fields are set and cleared together, so checking content alone tells whether a
        // view exists.
        if (content == null) {
            return;
        }
        boolean hasDetails = details != null;
        progress.setVisibility(hasDetails ? View.GONE : View.VISIBLE);
        content.setVisibility(hasDetails ? View.VISIBLE : View.GONE);
        // For example, with purchaseEnabled true but no details yet, the button stays disabled.
        purchaseButton.setEnabled(purchaseEnabled && hasDetails);
        if (!hasDetails) {
            return;
        }
        titleText.setText(details.getTitle());
        // An empty or null details string sets null text, which clears whatever the view held
        // before.
        detailsText.setText(TextUtils.isEmpty(details.getDetails()) ? null : Html.fromHtml(details.getDetails()));
        termsButton.setText(details.getTermsStr());
        // TextUtils.isEmpty is true for both null and "", so a missing link hides the button.
        termsButton.setVisibility(TextUtils.isEmpty(details.getTermsLink()) ? View.GONE : View.VISIBLE);
    }

    @Nullable
    private Integer getOptionId() {
        // An absent key gives null, which isEmpty treats like an empty string.
        String id = eventParams.get("credit_purchase_option_id");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        try {
            // "42" gives 42, while "abc" or a value beyond the int range throws and gives null
            // instead.
            return Integer.valueOf(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void onPurchaseClicked() {
        Integer optionId = getOptionId();
        // A tap does nothing unless all three are present, so a missing or unparsable option id
        // silently blocks the purchase.
        if (listener != null && details != null && optionId != null) {
            listener.onCountChanged(optionId);
        }
    }

    private void onTermsClicked() {
        if (listener != null && details != null) {
            // Passes the link first and the shown terms text second.
            listener.onPairUpdated(details.getTermsLink(), details.getTermsStr());
        }
    }
}
