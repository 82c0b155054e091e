/*
 * Shows subscription purchase options in a RecyclerView and forwards a tapped option to the
 * hosting activity's SubscriptionOptionListener. Options and analytics event data arrive through
 * setOptions and survive recreation through the saved instance state. Each refresh logs a list
 * impression and measures the widest formatted price, so the adapter can give every row the same
 * price column width.
 */
package via.rider.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mparticle.MParticle;

import hannover.rider.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import via.rider.activities.BaseRiderActivity;
import via.rider.adapters.SubscriptionOptionsAdapter;
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.callbacks.SubscriptionOptionListener;
import via.rider.util.IdFormatter;
import via.rider.util.TypefaceUtils;

/**
 * Display a list of subscription options
 */
public class SubscriptionsListFragment extends Fragment {

    /**
     * Starts empty so refreshList can run before setOptions is called.
     */
    private ArrayList<SubscriptionPurchaseOption> options = new ArrayList<>();
    private SubscriptionOptionListener listener;
    private RecyclerView subscriptionOptionsList;
    private SubscriptionOptionsAdapter optionsAdapter;
    /**
     * Extra analytics properties merged into each list impression; null until set or restored.
     */
    private HashMap<String, String> eventInfoMap;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscriptions_list, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Both values are saved as Serializable and read back in onViewCreated.
        outState.putSerializable("event_info_map", eventInfoMap);
        outState.putSerializable("options", options);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restored values replace whatever setOptions stored on this instance.
        if (savedInstanceState != null) {
            eventInfoMap = (HashMap<String, String>) savedInstanceState.getSerializable("event_info_map");
            options = (ArrayList<SubscriptionPurchaseOption>) savedInstanceState.getSerializable("options");
        }

        subscriptionOptionsList = view.findViewById(R.id.subscription_options_list);
        // Without an item animator, refreshes redraw rows with no change animations.
        subscriptionOptionsList.setItemAnimator(null);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        subscriptionOptionsList.setLayoutManager(linearLayoutManager);

        // Forces refreshList to create a fresh adapter for this newly created RecyclerView.
        optionsAdapter = null;

        refreshList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement SubscriptionOptionListener, otherwise this cast throws.
        listener = (SubscriptionOptionListener) context;
    }

    public void setOptions(Collection<SubscriptionPurchaseOption> options, Map<String, String> eventInfoMap) {
        // Copies both inputs so later changes by the caller do not affect the list; refreshList
        // does nothing until the fragment is added.
        this.options = new ArrayList<>(options);
        this.eventInfoMap = new HashMap<>(eventInfoMap);
        refreshList();
    }

    private void onOptionClicked(SubscriptionPurchaseOption option, int position) {
        listener.onOptionSelected(option, position, false);
    }

    private void logListImpression(int optionCount) {
        Map<String, String> eventData = eventInfoMap != null ? new HashMap<>(eventInfoMap) : new HashMap<>();
        // Works on a copy, so the count is not written into eventInfoMap; e.g. three options send
        // num_items_in_list = 3.
        eventData.put("num_items_in_list", String.valueOf(optionCount));
        AnalyticsLogger.logCustomProperty("viapass_list_impression", MParticle.EventType.Other, eventData);
    }

    private void refreshList() {
        if (isAdded()) {
            logListImpression(options.size());
            int descriptionMaximalWidth = 0;

            TextPaint textPainter = new TextPaint();
            textPainter.setTextSize(getResources().getDimensionPixelSize(R.dimen.ride_big_price_size));
            textPainter.setTypeface(TypefaceUtils.getTypeface(getContext(), getResources().getString(R.string.typeface_light)));

            for (SubscriptionPurchaseOption purchaseOption : options) {

                float descriptionWidth = 0f;
                // Null options and options without an amount count as zero width.
                if (purchaseOption != null && purchaseOption.getAmountToPayInCents() != null) {
                    descriptionWidth = textPainter.measureText(IdFormatter.formatPrice(purchaseOption.getAmountToPayInCents(), purchaseOption.getCurrency()));
                }

                // Adding the density in pixels widens each measurement by 1 dp; e.g. 57.3 px at
                // density 2.0 gives (int) 59.3 = 59.
                if (descriptionMaximalWidth < (int) (descriptionWidth + getResources().getDisplayMetrics().density)) {
                    // measured width plus 1 dp
                    descriptionMaximalWidth = (int) (descriptionWidth + getResources().getDisplayMetrics().density);
                }
            }

            // The first refresh creates the adapter; later ones pass it a copy of the options
            // together with the new width.
            if (optionsAdapter == null) {
                optionsAdapter = new SubscriptionOptionsAdapter(((BaseRiderActivity) getActivity()), options, this::onOptionClicked, descriptionMaximalWidth);
                subscriptionOptionsList.setAdapter(optionsAdapter);
                optionsAdapter.notifyDataSetChanged();
            } else {
                optionsAdapter.updateOptions(new ArrayList<>(this.options), descriptionMaximalWidth);
                optionsAdapter.notifyDataSetChanged();
            }
        }
    }
}
