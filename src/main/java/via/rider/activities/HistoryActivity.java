/*
 * Shows a paged list of the rider's payment history and opens details for a tapped ride. onCreate
 * sets up the list and loads the first page with cursor 0 and page size 30. Each response creates
 * the HistoryAdapter or appends to it, and a full page of 30 turns on load-more. Load-more calls
 * loadPayments again with the cursor taken from the last event's timestamp. A tap fetches the
 * ride's details online, or opens the detail screen with an offline flag. An empty or error state
 * replaces the list when nothing is listed, and tapping it reloads from the first page.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import hannover.rider.R;

import via.rider.adapters.HistoryAdapter;
import via.rider.callbacks.PaymentEventListener;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.history.PaymentEvent;
import via.rider.frontend.entity.history.RideHistoryDetails;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.PaymentHistoryRequest;
import via.rider.frontend.request.GetRideHistoryDetailsRequest;
import via.rider.frontend.response.PaymentHistoryResponse;
import via.rider.frontend.response.RideHistoryDetailsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;

public class HistoryActivity extends ToolbarActivity implements PaymentEventListener, View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(HistoryActivity.class);

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HistoryAdapter adapter;
    /**
     * Created once in setupLoadMore; a non-null value means it is already registered.
     */
    private HistoryAdapter.LoadMoreListener loadMoreListener;
    private LinearLayout emptyContainer;
    private CustomTextView errorText;
    /**
     * Set from the last response: true only when it held at least 30 events; read by the load-more
     * listener.
     */
    private boolean hasMorePages = false;
    private ImageView progressSpinner;
    private RelativeLayout progressLayout;
    private View noTicketsView;

    /**
     * Clearing the animation when hidden stops the rotation as well as hiding the spinner.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
            progressSpinner.startAnimation(animation);
        } else {
            progressSpinner.clearAnimation();
        }
        progressSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emptyContainer = findViewById(R.id.history_empty_container);
        progressSpinner = findViewById(R.id.history_progress_spinner);
        recyclerView = findViewById(R.id.history_recycler_view);
        errorText = findViewById(R.id.history_error_tv);
        progressLayout = findViewById(R.id.progress_layout);
        noTicketsView = findViewById(R.id.noTicketsView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        errorText.setText(getResources().getString(R.string.history_loading));
        // Cursor 0 asks for the first page; 30 is also the full-page size checked in the response.
        loadPayments(0, 30);
    }

    @Override
    public void onPaymentEvent(PaymentEvent paymentEvent) {
        // Shown on every tap and hidden only once the details screen opens or the details request
        // fails.
        noTicketsView.setVisibility(View.VISIBLE);

        if (!ConnectivityUtils.isConnected(this)) {
            // Offline, only an event that carries ride details opens, using the event alone plus
            // the offline flag, and no request is sent.
            if (paymentEvent != null && paymentEvent.getRideHistoryDetails() != null) {
                openHistoryDetails(paymentEvent, null, true);
                noTicketsView.setVisibility(View.GONE);
            }

            return;
        }
        if (paymentEvent != null && paymentEvent.getRideHistoryDetails() != null) {
            logHistoryClick(paymentEvent);
            setProgressLayoutVisible(true);

            // Fetches details by ride id; the lambdas route the outcome to onHistoryDetailsLoaded
            // or onHistoryDetailsError.
            new GetRideHistoryDetailsRequest(credentialsRepository.getCredentials().get(),
                    getCityId(),
                    paymentEvent.getRideHistoryDetails().getRideId(),
                    getClientInfo(),
                    response -> onHistoryDetailsLoaded(paymentEvent, response),
                    e -> onHistoryDetailsError(e)).send();
        }
    }

    private void onHistoryDetailsLoaded(PaymentEvent paymentEvent, RideHistoryDetailsResponse rideHistoryDetailsResponse) {
        setProgressLayoutVisible(false);
        // A null response hides the overlay but opens nothing, so noTicketsView stays visible.
        if (rideHistoryDetailsResponse != null) {
            openHistoryDetails(paymentEvent, rideHistoryDetailsResponse.getRideHistoryDetails(), false);
            noTicketsView.setVisibility(View.GONE);
        }
    }

    private void onHistoryDetailsError(APIError error) {
        // Both are hidden before the error type is checked, so every failure clears them.
        noTicketsView.setVisibility(View.GONE);
        setProgressLayoutVisible(false);
        // Only a TException goes to showErrorDialog. Any other APIError is dropped after the
        // overlay is hidden.
        try {
            throw error;
        } catch (TException e) {
            showErrorDialog(e, null);
        } catch (APIError e) {
        }
    }

    /**
     * Sends the ride id and pickup timestamp, both as strings, with the "history_ride_click"
     * custom event.
     */
    private void logHistoryClick(PaymentEvent paymentEvent) {
        RideHistoryDetails rideHistoryDetails = paymentEvent.getRideHistoryDetails();
        Map<String, String> rideParams = new HashMap();

        rideParams.put("ride_id", String.valueOf(rideHistoryDetails.getRideId()));
        rideParams.put("ride_timestamp", String.valueOf(rideHistoryDetails.getPickupTs()));

        AnalyticsLogger.logCustomProperty("history_ride_click", MParticle.EventType.Other, rideParams);
    }


    /**
     * The details extra is added only when details were loaded, and the offline extra only when
     * true, so the detail screen sees each one absent otherwise. REORDER_TO_FRONT brings an
     * existing HistoryDetailsActivity forward instead of stacking a new one.
     */
    private void openHistoryDetails(@NonNull PaymentEvent paymentEvent, @Nullable RideHistoryDetails details, boolean isOffline) {
        Intent intent = new Intent(this, HistoryDetailsActivity.class)
                .putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_RIDE_ID", paymentEvent.getRideHistoryDetails().getRideId())
                .putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", "history")
                .putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", "history")
                .putExtra("extra_history_element", paymentEvent)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        if (details != null) {
            intent.putExtra("extra_history_details_element", details);
        }

        if (isOffline) {
            intent.putExtra("extra_no_connection", isOffline);
        }

        launchActivity(intent);
    }

    /**
     * cursor is 0 for the first page; later pages pass the cursor the adapter received from the
     * last full response.
     */
    private void loadPayments(double cursor, int pageSize) {
        // Without a connection or credentials no request is sent. Loading stops and, if nothing
        // is listed yet, the empty state shows with the matching message.
        if (!ConnectivityUtils.isConnected(this)
                || !credentialsRepository.getCredentials().isPresent()) {
            if (adapter != null) {
                adapter.setLoadingMore(false);
            }
            setProgressVisible(false);
            // The empty state shows only when nothing is listed, so rows already loaded stay
            // visible while offline.
            showEmptyState(recyclerView.getAdapter() == null
                    || recyclerView.getAdapter().getItemCount() == 0);

            return;
        }

        setProgressVisible(true);

        new PaymentHistoryRequest(credentialsRepository.getCredentials().get(), cursor,
                pageSize, getCityId(), getClientInfo(), new ResponseListener<PaymentHistoryResponse>() {
            @Override
            public void onResponse(PaymentHistoryResponse paymentsResponse) {

                // Empty only when this page has no events and the list has none. Example: an empty
                // second page while 30 rows are shown keeps the list.
                showEmptyState(((paymentsResponse.getPaymentEvents() == null ||
                        paymentsResponse.getPaymentEvents().isEmpty())) && (HistoryActivity.this.recyclerView.getAdapter() == null || HistoryActivity.this.recyclerView.getAdapter().getItemCount() == 0));

                // The first response creates and attaches the adapter; later responses append to
                // it.
                if (recyclerView.getAdapter() == null) {
                    // First load --> new adapter
                    adapter = new HistoryAdapter(paymentsResponse.getPaymentEvents(), HistoryActivity.this);
                    recyclerView.setAdapter(adapter);
                } else {
                    // Infinite scroll setup
                    adapter.addEvents(paymentsResponse.getPaymentEvents());
                }

                // Example: 30 events set hasMorePages, register the load-more listener once and
                // store the last event's timestamp as the next cursor; 12 events clear the flag,
                // so further load-more calls only stop the indicator.
                if (paymentsResponse.getPaymentEvents() != null && !paymentsResponse.getPaymentEvents().isEmpty() &&
                        paymentsResponse.getPaymentEvents().size() >= 30) {
                    // If the payment response sent us at least as many payments as the page size, there
                    // may be more on the next page.
                    hasMorePages = true;
                    setupLoadMore();
                    // Also update the cursor in order to pass it to the next API call
                    adapter.setPagingCursor(paymentsResponse.getLastEventTs());
                } else {
                    hasMorePages = false;
                }
                setProgressVisible(false);
                adapter.setLoadingMore(false);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(APIError error) {
                // The empty state appears only if nothing is listed.
                showEmptyState(HistoryActivity.this.recyclerView.getAdapter() == null
                        || HistoryActivity.this.recyclerView.getAdapter().getItemCount() == 0);
                // Set after showEmptyState, which would otherwise overwrite this text.
                errorText.setText(R.string.history_no_internet_error);
                setProgressVisible(false);

                if (adapter != null) {
                    adapter.setLoadingMore(false);
                }

                try {
                    throw error;
                } catch (APIError e) {
                    // Every API error reaches the shared error dialog, with no dismiss callback.
                    showErrorDialog(e, null);
                }
            }
        }).send();
    }

    private void setupLoadMore() {
        // Registers at most once; later full pages only update the flag and cursor.
        if (layoutManager == null || recyclerView == null || loadMoreListener != null) {
            // We have already setup load more
            // or we are in illegal state, do not continue
            return;
        }

        loadMoreListener = new HistoryAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore(double cursor) {
                logger.debug("load more");
                if (hasMorePages) {
                    loadPayments(cursor, 30);
                } else {
                    // No more pages: the loading indicator is turned off without a request.
                    adapter.setLoadingMore(false);
                }
            }
        };

        adapter.setLoadMoreListener(loadMoreListener);
    }

    private void setProgressLayoutVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showEmptyState(boolean show) {
        // List and empty container are shown in turn; the message is the welcome text when
        // connected and the no-internet text otherwise.
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        emptyContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        // Try to reload if the user clicks the scary error view
        emptyContainer.setOnClickListener(this);
        errorText.setText(ConnectivityUtils.isConnected(this) ?
                R.string.history_empty_welcome :
                R.string.history_no_internet_error);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.history_activity;
    }

    @Override
    protected String getScreenName() {
        // The screen name is this key string.
        return "via.rider.repository.HISTORY_TOOLBAR_TITLE";
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public void onClick(View v) {
        // A tap on the empty state reloads from the first page with cursor 0.
        if (v.getId() == R.id.history_empty_container) {
            errorText.setText(getResources().getString(R.string.history_loading));
            // Try loading again
            loadPayments(0, 30);
        }
    }
}
