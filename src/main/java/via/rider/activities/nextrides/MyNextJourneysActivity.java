/*
 * Shows the rider's upcoming prescheduled and recurring rides, either as a full list or as a
 * calendar filtered by day, and lets the rider edit or cancel them. Each onStart schedules a task
 * on a one-thread executor that runs at once and then every minute. Each tick hops to the main
 * thread and sends a heartbeat, and the heartbeat's success and error callbacks both go on to
 * request the rides. The rides response drives the adapter, the toolbar count, the empty state,
 * the pricing footer, the status legend and the tab strip. Cancelling goes through a confirmation
 * dialog and then a cancel request; success updates the adapter and starts a new heartbeat.
 */
package via.rider.activities.nextrides;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import hannover.rider.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.SchedulePickerActivity;
import via.rider.activities.ToolbarActivity;
import via.rider.adapters.PrescheduledRecurringRidesAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.preschedule.NextRidesRideActionClickAnalyticsLog;
import via.rider.components.CustomTextView;
import via.rider.components.calendar.RidesCalendar;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.dialog.ConfirmCancelDialog;
import via.rider.eventbus.event.NextJourneysCountChangeEvent;
import via.rider.eventbus.event.RideCancelledEvent;
import via.rider.tracking.AnalyticsTracker;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.recurring.NextRidesVisibleTab;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.entity.ride.recurring.DisplayStatusConfig;
import via.rider.frontend.error.PrescheduledRideStatusError;
import via.rider.frontend.request.CancelPrescheduledRecurringSeriesRideRequest;
import via.rider.frontend.request.GetRecurringPreScheduledRideRequest;
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PrescheduledRecurringSeriesRidesResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.DateSelectionListener;
import via.rider.managers.HeartBeatManager;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.StyledTextUtils;
import via.rider.util.DateUtils2;
import via.rider.util.DialogUtils;

public class MyNextJourneysActivity extends ToolbarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DateSelectionListener, PrescheduledRecurringRidesAdapter.RideActionListener {

    private static final ViaLogger logger = ViaLogger.getLogger(MyNextJourneysActivity.class);

    /**
     * Read only by isDuringProposal, defaulting to false; when true, the try-it-out button in the
     * empty state stays hidden.
     */
    public static final String IS_DURING_PROPOSAL_EXTRA = "via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA";
    /**
     * Optional string handed to the view model as its analytics source in initViewModel; if the
     * extra is absent, null is passed.
     */
    public static final String ORIGIN_EXTRA = "via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA";
    /**
     * Put as true into every RESULT_OK intent this activity returns, both from the try-it-out path
     * and from the pickup-time path in onActivityResult.
     */
    public static final String SET_PICKUP_TIME_EXTRA = "via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA";
    /**
     * Holds epoch milliseconds as a long; onCreate turns it into initialDate so the calendar and
     * adapter open on that day.
     */
    public static final String SET_DATE_EXTRA = "via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA";
    /**
     * Key under which onRideEditClick tells the schedule picker that it was opened with
     * "edit_ride".
     */
    private static final String EXTRA_ORIGIN = "via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN";

    /**
     * Request code for the schedule picker started by onRideEditClick; its result replaces the
     * edited rides in the adapter.
     */
    private static final int PRESCHEDULE_RIDE_REQUEST_CODE = 11;
    /**
     * Matched against the request code in onActivityResult; with RESULT_OK, that branch passes the
     * chosen schedule back to this activity's caller and finishes.
     */
    private static final int UPDATE_PICKUP_TIME_RESULT_CODE = 13;

    private ViewGroup rideStatusLayout, rideStatusesContainer, allRidesContainer, dayRidesContainer;
    private View bottomShadowView, calendarDivider, allRidesDivider, ridesTopShadow,tabsLayout, bottomFadeView;
    private TextView allRidesLabel, dayRidesLabel, selectedDateText;
    private CustomTextView headerTextView, messageTextView, tryItOutView, pricingMessageView;
    private CheckBox allRidesCheckBox, dayRidesCheckBox;
    private RecyclerView ridesRecyclerView;
    private ScrollView scrollView;
    private RelativeLayout progressLayout;
    private LinearLayout contentLayout, emptyContainer, bottomLayout;
    private RidesCalendar calendarView;
    private PrescheduledRecurringRidesAdapter ridesAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Has a single worker thread, so scheduled refreshes never overlap. Tasks run off the main
     * thread, which is why refreshSchedule posts its work back to the main thread. Shut down only
     * in onDestroy.
     */
    private ScheduledThreadPoolExecutor scheduledExecutor = new ScheduledThreadPoolExecutor(1);
    /**
     * Handle for the current periodic task; onStart replaces it and onStop cancels it, while the
     * executor itself stays alive between the two.
     */
    private ScheduledFuture scheduledUpdateFuture;
    private RideProposalRepository rideProposalRepository;
    /**
     * Date taken from SET_DATE_EXTRA. It is applied to the adapter once, when the adapter is
     * created, and then set back to null so later refreshes keep the rider's own selection.
     */
    private Date initialDate;
    /**
     * Stays true after initialDate is cleared; onRidesChanged uses it to decide whether
     * initialDate may serve as the selected date, and passes it on to the calendar.
     */
    private boolean hasInitialDate;
    private CustomTextView toolbarTitleView;
    private CustomTextView toolbarScheduleRideView;
    private PrescheduledCalendarViewModel viewModel;
    /**
     * When true, the next heartbeat or rides request shows the full-screen progress. The request
     * clears it, so the minute-by-minute refreshes update quietly; onStart and the retry path set
     * it again.
     */
    private boolean isInitialLoad = true;

    /**
     * Texts for the empty state, chosen by whether the rider has a current ride and whether the
     * list tab or the calendar tab is active. The last constructor argument is a View visibility:
     * 0 is View.VISIBLE, and View.GONE hides the try-it-out button for the in-ride styles.
     */
    private enum TryBookRideStyle {
        NOT_IN_RIDE_CALENDAR(R.string.scheduled_rides_no_rides_for_this_day_header, R.string.scheduled_rides_no_rides_for_this_day_body
                , R.string.scheduled_rides_no_rides_for_this_day_try, 0),
        IN_RIDE_CALENDAR(R.string.scheduled_rides_no_rides_for_this_day_header, R.string.scheduled_rides_explanation_in_ride_default,
                R.string.scheduled_rides_try_it_out, View.GONE),
        NOT_IN_RIDE_LIST(R.string.scheduled_rides_no_rides_for_this_day_header_list, R.string.scheduled_rides_no_rides_for_this_day_body_list,
                R.string.scheduled_rides_try_it_out, 0),
        IN_RIDE_LIST(R.string.scheduled_rides_no_rides_for_this_day_header_list, R.string.scheduled_rides_explanation_in_ride_default,
                R.string.scheduled_rides_try_it_out, View.GONE)
        ;

        private
        @StringRes
        int mHeaderText;
        private
        @StringRes
        int mBodyText;
        private
        @StringRes
        int mButtonText;
        private int mTryButtonVisibility;

        TryBookRideStyle(@StringRes int headerText, @StringRes int bodyText, @StringRes int btnText, int tryItOutVisibility) {
            mHeaderText = headerText;
            mBodyText = bodyText;
            mButtonText = btnText;
            mTryButtonVisibility = tryItOutVisibility;
        }

        public int getBodyText() {
            return mBodyText;
        }

        public int getButtonText() {
            return mButtonText;
        }

        public int getHeaderText() {
            return mHeaderText;
        }

        public int getTryButtonVisibility() {
            return mTryButtonVisibility;
        }
    }

    /**
     * A non-cancelled current ride has its id saved in rideRepository. From then on,
     * updateEmptyState picks the IN_RIDE styles and isDuringProposal returns true. The rides
     * request follows whether or not a ride is present.
     */
    private void handleHeartbeat(HeartBeatResponse response) {

        RideDetails rideDetails = response.getCurrentRideDetails();
        if (rideDetails != null && !rideDetails.getRideStatus().equals(RideStatus.CANCELLED)) {
            logger.debug("CHECK_TRY_IT_OUT, status: " + rideDetails.getRideStatus());
            logger.debug("CHECK_TRY_IT_OUT, set rideId: " + rideDetails.getRideId());
            rideRepository.save(rideDetails.getRideId());

            updateEmptyState();
        }
        try {
            requestMyNextJourneys();
        } catch (Exception e) {
            logger.error("requestHeartbeat requestMyNextJourneys exception", e);
        }
    }

    /**
     * A failed heartbeat still goes on to fetch the rides, so the list keeps refreshing even when
     * the heartbeat call fails.
     */
    private void handleHeartbeatError(APIError error) {
        try {
            logger.debug("CHECK_TRY_IT_OUT, error");
            requestMyNextJourneys();
        } catch (Exception e) {
            logger.error("requestHeartbeat requestMyNextJourneys exception", e);
        }
    }

    /**
     * Runs on each successful rides fetch, both the first load and each periodic refresh.
     */
    private void handleJourneysResponse(PrescheduledRecurringSeriesRidesResponse response) {
        logger.debug("OnBookPrescheduledRideResponseListener.onResponse() showing scheduled ride details");

        showProgress(false);

        // The HashSets drop entries that compare equal, so a ride or series repeated in the
        // response is shown once. The lists built from them follow hash iteration order, not the
        // order of the response.
        HashSet<PrescheduledRecurringSeriesRide> ridesHashSet = new HashSet<>(response.getPrescheduledRecurringSeriesRides());
        HashSet<PrescheduledRecurringSeries> seriesHashSet = new HashSet<>(response.getPrescheduledRecurringSeries());

        ArrayList<PrescheduledRecurringSeriesRide> rides = new ArrayList<>(ridesHashSet);
        ArrayList<PrescheduledRecurringSeries> series = new ArrayList<>(seriesHashSet);

        // isDefault is true when there is no pricing message; showRidesAdapter uses it to choose
        // the last item's bottom padding.
        showRidesAdapter(series, rides, TextUtils.isEmpty(response.getPricingMessage()), response.shouldDisableEditRideButton());
        updateRidesVisibility(series, rides);

        // With a pricing message, the footer and its shadow appear and the fade is hidden; without
        // one, only the fade shows.
        if (!TextUtils.isEmpty(response.getPricingMessage())) {
            pricingMessageView.setText(response.getPricingMessage());
            bottomLayout.setVisibility(View.VISIBLE);
            bottomFadeView.setVisibility(View.GONE);
            bottomShadowView.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            bottomFadeView.setVisibility(View.VISIBLE);
            bottomShadowView.setVisibility(View.GONE);
        }

        // These run after the adapter update, so the status legend, the analytics tracking and the
        // tab strip reflect the rides just received.
        updateDisplayStatuses(response);
        viewModel.trackCalendarView(rides);
        updateVisibleTabs();
    }

    /**
     * If the adapter exists but holds no items, the empty state replaces the list. If the adapter
     * was never created, only the progress is hidden here.
     */
    private void handleJourneysError(APIError error) {
        logger.debug("error: " + error);
        if (ridesAdapter != null) {
            if (ridesAdapter.getItemCount() <= 0) {
                updateEmptyState();
                ridesRecyclerView.setVisibility(View.GONE);
            }
        }

        showProgress(false);

        // handleError deals with the error if it can. If it throws, a generic dialog is shown, and
        // dismissing that dialog closes the activity with RESULT_CANCELED.
        try {

            handleError(error, AccessFromScreenEnum.MyNextJourneys);

        } catch (Throwable throwable) {
            showErrorDialog(throwable, (di, i)
                    -> onErrorDialogDismissed(di, i));
        }
        // Tracking gets null so the calendar view is still logged when there are no rides to
        // report.
        viewModel.trackCalendarView(null);
    }

    /**
     * Runs on the executor thread. periodicUpdate touches views, so it is posted to the main
     * thread rather than called here.
     */
    private void refreshSchedule() {
        logger.debug("schedule update");
        ActivityUtil.runOnMainThread(this::periodicUpdate);
    }

    /**
     * The toolbar title comes from rider configuration under the key returned by getScreenName;
     * the built-in string is used when nothing is configured.
     */
    private void setDefaultTitle() {
        String toolbarTitle = getRiderConfigurationRepository().getToolbarTitle(getScreenName());
        if (!TextUtils.isEmpty(toolbarTitle)) {
            toolbarTitleView.setText(toolbarTitle);
        } else {
            toolbarTitleView.setText(getString(R.string.my_next_journeys_title));
        }
    }

    /**
     * With a configured title "Rides" and 3 rides, the toolbar reads "Rides (3)". Without a
     * configured title, the count is formatted into the built-in counter string. The only caller
     * passes a non-empty list.
     */
    private void setTitleWithCount(List<PrescheduledRecurringSeriesRide> rides) {
        String toolbarTitle = getRiderConfigurationRepository().getToolbarTitle(getScreenName());

        if (!TextUtils.isEmpty(toolbarTitle) && !ListUtils.isEmpty(rides)) {
            toolbarTitleView.setText(String.format("%s (%s)", toolbarTitle, rides.size()));
        } else {
            toolbarTitleView.setText(getString(R.string.my_next_journeys_counter_title, rides.size()));
        }
    }

    /**
     * The view model is scoped to this activity through ViewModelProvider, so the same instance is
     * returned across configuration changes.
     */
    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(PrescheduledCalendarViewModel.class);
        Intent intent = getIntent();
        if (intent != null) {
            viewModel.setAnalyticsSource(intent.getStringExtra(ORIGIN_EXTRA));
        }
    }

    /**
     * Logged on the first tap of cancel, before any dialog; logCancelConfirmation records the
     * later yes.
     */
    private void logCancelClick() {
        AnalyticsLogger.logCustomEvent("cancel_preschduled_ride_click");
        AnalyticsTracker.getInstance().trackAnalyticsLog(new NextRidesRideActionClickAnalyticsLog("cancel"));
    }

    private void logCancelConfirmation() {
        AnalyticsLogger.logCustomEvent("cancel_prescheduled_ride_confirmation");
    }

    /**
     * Offline, or without stored credentials, the method only hides the progress and returns, so
     * the next tick tries again. The heartbeat carries the current ride proposal id, and both of
     * its callbacks lead to requestMyNextJourneys.
     */
    private void requestHeartbeat() throws Exception {

        if (!ConnectivityUtils.isConnected(this) || !credentialsRepository.getCredentials().isPresent()) {
            showProgress(false);
            return;
        }

        if (!credentialsRepository.getCredentials().isPresent()) {
            return;
        }

        // Progress shows only when isInitialLoad is set. The flag is cleared either way, so the
        // rides request that follows the heartbeat finds it already false.
        if (isInitialLoad) {
            showProgress(true);
        }
        isInitialLoad = false;

        logger.debug("CHECK_TRY_IT_OUT, requestHeartbeat");

        HeartBeatManager.getInstance().sendHeartBeat(this, getCredentialsOrLogin(), true, getClientInfo(), null,
                rideProposalRepository.getRideProposalId(), false,
                new RequestFailureInvestigation(MyNextJourneysActivity.class, "requestHeartbeat"),
                response -> handleHeartbeat(response),
                error -> handleHeartbeatError(error));
    }

    /**
     * Has the same offline and credentials guard as requestHeartbeat. Its response and error go to
     * handleJourneysResponse and handleJourneysError.
     */
    private void requestMyNextJourneys() throws Exception {

        if (!ConnectivityUtils.isConnected(this) || !credentialsRepository.getCredentials().isPresent()) {
            showProgress(false);
            return;
        }

        // When this is reached from a heartbeat callback, the flag is already false. Any progress
        // shown by requestHeartbeat then stays on screen until the journeys response or error
        // hides it.
        if (isInitialLoad) {
            showProgress(true);
        }
        isInitialLoad = false;

        logger.debug("CHECK_TRY_IT_OUT, requestMyNextJourneys");

        new GetRecurringPreScheduledRideRequest(getCredentialsOrLogin(), getCityId(), getClientInfo(),
                response -> handleJourneysResponse(response),
                error -> handleJourneysError(error)).send();
    }

    /**
     * The try-it-out button is hidden while a ride or proposal is active, and also when
     * prescheduling is not allowed; otherwise it takes the style's visibility. The body text shows
     * only when prescheduling is allowed. The toolbar schedule button is hidden every time a style
     * is bound.
     */
    private void bindTryBookRideStyle(TryBookRideStyle style){
        headerTextView.setText(style.getHeaderText());
        messageTextView.setText(style.getBodyText());
        tryItOutView.setText(style.getButtonText());
        tryItOutView.setVisibility(isDuringProposal() || !featureToggleRepository.allowPreschedulingRides() ? View.GONE : style.getTryButtonVisibility());
        messageTextView.setVisibility(featureToggleRepository.allowPreschedulingRides() ? View.VISIBLE : View.GONE);
        toolbarScheduleRideView.setVisibility(View.GONE);
    }

    /**
     * The spinner and the content swap places, so only one of the two is visible at a time.
     */
    private void showProgress(boolean show) {
        progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * An initial delay of 0 means the first refresh fires as soon as the activity starts, and then
     * every minute after that.
     */
    private void startScheduledUpdates() {
        logger.debug("startScheduledUpdates()");
        scheduledUpdateFuture = scheduledExecutor.scheduleAtFixedRate(() -> refreshSchedule(),
                0, 1, TimeUnit.MINUTES);
    }

    /**
     * cancel(true) also interrupts a tick that is already running. The executor stays alive so
     * that the next onStart can schedule again.
     */
    private void stopScheduledUpdates() {
        logger.debug("schedule update: shutdown");
        if (scheduledUpdateFuture != null) {
            scheduledUpdateFuture.cancel(true);
        }
    }

    /**
     * Returns false, and adds nothing, when the text or the color is empty or when
     * Color.parseColor throws on a malformed string such as "#12". On success, the dot is tinted
     * with the color using SRC_ATOP.
     */
    private boolean addDisplayStatusView(DisplayStatusConfig displayStatusConfig) {
        String text = displayStatusConfig.getText();
        String colorString = displayStatusConfig.getColor();
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(colorString)) {
            return false;
        }

        try {
            int color = Color.parseColor(colorString);
            // The view is inflated with attachToRoot false so it gets the container's layout
            // params; addView below attaches it only once the color has parsed.
            View displayStatusView = LayoutInflater.from(this).inflate(R.layout.display_status, rideStatusesContainer, false);
            ((TextView) displayStatusView.findViewById(R.id.tvStatusText)).setText(text);

            ((ImageView) displayStatusView.findViewById(R.id.ivStatusDot)).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            displayStatusView.setVisibility(View.VISIBLE);
            rideStatusesContainer.addView(displayStatusView);
            return true;

        } catch (Exception e) {
            logger.error("Failed to parse color", e);
            return false;
        }
    }

    /**
     * The view model receives the raw status list from the response even when no legend ends up
     * shown. The legend is hidden when either the configured map or the response list is missing
     * or empty.
     */
    private void updateDisplayStatuses(@NonNull PrescheduledRecurringSeriesRidesResponse response) {
        RiderConfigurationRepository appConfigurationRepository = RiderConfigurationRepository.getInstance(this);

        HashMap<String, DisplayStatusConfig> statusConfigHashMap = appConfigurationRepository.getDisplayStatusMap();
        List<DisplayStatusConfig> statusesFromResponse = response.getDisplayStatusInfoList();
        viewModel.setStatusConfigs(response.getDisplayStatusInfoList());

        if (statusConfigHashMap == null || statusConfigHashMap.isEmpty() || ListUtils.isEmpty(statusesFromResponse)) {
            rideStatusLayout.setVisibility(View.GONE);
            return;
        }

        List<DisplayStatusConfig> matchedStatuses = matchDisplayStatuses(statusConfigHashMap, statusesFromResponse);

        // The container is cleared before rebuilding so that the minute-by-minute refreshes do not
        // stack duplicate status rows.
        rideStatusesContainer.removeAllViews();

        if (ListUtils.isEmpty(matchedStatuses)) {
            rideStatusLayout.setVisibility(View.GONE);
        } else {
            // At most two rows are added. Only rows that were actually added count toward the
            // limit: with three matches where the second has a bad color, the first and third are
            // shown.
            int displayedStatuses = 0;
            for (DisplayStatusConfig status : matchedStatuses) {
                if (displayedStatuses < 2 && addDisplayStatusView(status)) {
                    displayedStatuses++;
                }
            }
            rideStatusLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * There are no rides to show unless both the rides and the series are non-empty; rides with no
     * series count as zero. The count goes out on the event bus either way.
     */
    private void updateRidesVisibility(List<PrescheduledRecurringSeries> seriesList, List<PrescheduledRecurringSeriesRide> rides) {
        if (rides == null || rides.isEmpty() || seriesList == null || seriesList.isEmpty()) {
            logger.debug("Prescheduled rides from PrescheduledRidesRequest response: count = 0");
            ViaRiderApplication.getInstance().getEventBus().post(new NextJourneysCountChangeEvent(0));
            updateEmptyState();
            ridesRecyclerView.setVisibility(View.GONE);
            toolbarTitleView.setText(R.string.my_next_journeys_title);
        } else {
            logger.debug("Prescheduled rides from PrescheduledRidesRequest response: count = " + rides.size());
            ViaRiderApplication.getInstance().getEventBus().post(new NextJourneysCountChangeEvent(rides.size()));

            if (rides.size() > 0) {
                setTitleWithCount(rides);
            } else {
                setDefaultTitle();
            }
            // Called after showRidesAdapter has updated the adapter, so updateEmptyState sees the
            // new item count.
            updateEmptyState();
            ridesRecyclerView.setVisibility(View.VISIBLE);
        }

    }

    private List<NextRidesVisibleTab> getNextRidesVisibleTabs() {
        return getRiderConfigurationRepository().getAppConfigurationMap().getNextRidesVisibleTabs();
    }

    /**
     * The tab strip appears only when the configuration lists both RIDE_LIST and CALENDAR. If only
     * one is listed, its checkbox is checked, and onCheckedChanged switches the screen to that
     * mode. An empty or missing configuration leaves the tabs as they are.
     */
    private void updateVisibleTabs() {
        List<NextRidesVisibleTab> nextRidesVisibleTabs = ObjectUtils.resolveOrNull(this::getNextRidesVisibleTabs);
        if (!ListUtils.isEmpty(nextRidesVisibleTabs)) {
            boolean isRidesListVisible = false;
            boolean isCalendarVisible = false;
            for (NextRidesVisibleTab visibleTab : nextRidesVisibleTabs) {
                switch (visibleTab) {
                    case RIDE_LIST:
                        isRidesListVisible = true;
                        break;
                    case CALENDAR:
                        isCalendarVisible = true;
                        break;
                }
            }
            tabsLayout.setVisibility(!isRidesListVisible || !isCalendarVisible ? View.GONE : View.VISIBLE);

            if (isRidesListVisible && !isCalendarVisible) {
                allRidesCheckBox.setChecked(true);
            } else if (!isRidesListVisible && isCalendarVisible) {
                dayRidesCheckBox.setChecked(true);
            }
        }
    }

    /**
     * Any adapter items hide the empty view. Otherwise the style is picked from two things:
     * whether a current ride id is saved, and which tab is checked. The date label is filled only
     * when the calendar is visible and has a selected day; otherwise null is passed.
     */
    private void updateEmptyState() {
        if (ridesAdapter != null && ridesAdapter.getItemCount() > 0) {
            emptyContainer.setVisibility(View.GONE);
        } else {
            if (rideRepository.getRideId().isPresent()) {
                bindTryBookRideStyle(allRidesCheckBox.isChecked() ? TryBookRideStyle.IN_RIDE_LIST : TryBookRideStyle.IN_RIDE_CALENDAR);
            } else {
                bindTryBookRideStyle(allRidesCheckBox.isChecked() ? TryBookRideStyle.NOT_IN_RIDE_LIST : TryBookRideStyle.NOT_IN_RIDE_CALENDAR);
            }

            emptyContainer.setVisibility(View.VISIBLE);
            String dayRidesDate = null;
            if (calendarView.getVisibility() == View.VISIBLE) {
                Date date = calendarView.getSelectedDate();
                if (date != null) {
                    dayRidesDate = DateUtils2.formatWeekdayDate(date);
                }
            }

            StyledTextUtils.setText(selectedDateText, dayRidesDate);
        }
    }

    /**
     * Offers to cancel either this ride or the whole series. Only the all-rides choice records the
     * confirmation event before sending.
     */
    private void showCancelSeriesDialog(@NonNull PrescheduledRecurringSeries series, @NonNull PrescheduledRecurringSeriesRide ride) {
        ConfirmCancelDialog dialog = new ConfirmCancelDialog(this, new ConfirmCancelDialog.Listener() {
            @Override
            public void onSingleRideCancel() {
                logger.debug("onRideCancelClick: cancel single event: series = " + series + " ride = " + ride);
                sendCancelRideRequest(series, ride, false);
            }

            @Override
            public void onAllRidesCancel() {
                logger.debug("onRideCancelClick: cancel all events: series = " + series + " ride = " + ride);
                logCancelConfirmation();
                sendCancelRideRequest(series, ride, true);
            }
        }, getString(R.string.scheduler_cancel_all_in_series_msg), getString(R.string.scheduler_cancel_all_in_series_yes_explanation),
                getString(R.string.scheduler_cancel_all_in_series_no_explanation), 0);
        dialog.show();
    }

    /**
     * Yes goes through onCancelSingleConfirmed; No only logs, and nothing is sent.
     */
    private void showCancelRideDialog(@NonNull PrescheduledRecurringSeries series, @NonNull PrescheduledRecurringSeriesRide ride) {
        DialogUtils.showDialog(this, null, getString(R.string.are_you_sure_cancel_prescheduled_ride), getString(R.string.yes),
                (di, i) -> onCancelSingleConfirmed(series, ride, di, i),
                getString(R.string.no), (dialogInterface, i)
                        -> logger.debug("onRideCancelClick: cancel single event: no click: series = " + series + " ride = " + ride), false);
    }

    /**
     * True when a current ride id is saved, for example by handleHeartbeat, or when the caller set
     * IS_DURING_PROPOSAL_EXTRA.
     */
    private boolean isDuringProposal() {
        return rideRepository.getRideId().isPresent() || getIntent().getBooleanExtra(IS_DURING_PROPOSAL_EXTRA, false);
    }

    /**
     * The progress is shown first and hidden again on every early return. Without credentials,
     * connectivity or a ride, no request is sent. allSeries is passed through to the response
     * handler, which uses it to decide between removeSeries and removeRide.
     */
    private void sendCancelRideRequest(@NonNull PrescheduledRecurringSeries series, @NonNull PrescheduledRecurringSeriesRide ride, boolean allSeries) {
        progressLayout.setVisibility(View.VISIBLE);
        Optional<AuthCredentials> authCredentials = credentialsRepository.getCredentials();
        if (ride == null || !authCredentials.isPresent() || !ConnectivityUtils.isConnected(getBaseContext())) {
            progressLayout.setVisibility(View.GONE);
            return;
        }

        new CancelPrescheduledRecurringSeriesRideRequest(authCredentials.get(), getCityId(), ride.getId(),
                allSeries, getClientInfo(), response -> handleCancelResponse(allSeries, series, ride, response),
                error -> handleCancelError(error)).send();
    }

    /**
     * For each response status that has a type, the first configured status with the same type
     * gets the response text and is added. Results follow the order of the response. The text
     * check uses the response text, which is the same for every candidate, so an empty text means
     * that status matches nothing. A type repeated in the response adds the same configured object
     * twice, and both entries then carry the later text.
     */
    private List<DisplayStatusConfig> matchDisplayStatuses(HashMap<String, DisplayStatusConfig> availableStatuses,
                                                           List<DisplayStatusConfig> statusesFromResponse) {
        List<DisplayStatusConfig> matchedStatuses = new ArrayList<>();
        for (DisplayStatusConfig statusFromResponse : statusesFromResponse) {
            String responseStatusType = statusFromResponse.getType();
            if (responseStatusType == null) {
                continue;
            }
            for (DisplayStatusConfig availableStatus : availableStatuses.values()) {
                String availableStatusType = availableStatus.getType();
                if (responseStatusType.equals(availableStatusType)) {
                    String text = statusFromResponse.getText();
                    if (TextUtils.isEmpty(text)) {
                        continue;
                    }
                    availableStatus.setText(text);
                    matchedStatuses.add(availableStatus);
                    break;
                }
            }
        }
        return matchedStatuses;
    }

    @Override
    public void onRideEditClick(@NonNull PrescheduledRecurringSeries series,@NonNull PrescheduledRecurringSeriesRide ride) {
        logger.debug("onRideEditClick: " + ride);
        AnalyticsLogger.logCustomEvent("prescheduled_ride_edit_click");
        AnalyticsTracker.getInstance().trackAnalyticsLog(new NextRidesRideActionClickAnalyticsLog("edit"));

        // Reading the opening time through resolveOrNull covers rides that have no details.
        // Without an opening time, the tap is logged and the picker is not opened.
        Long displayHour = ObjectUtils.resolveOrNull(() -> ride.getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs());
        if (ride != null && displayHour != null) {
            Intent schedulePickerActivityIntent = new Intent(this, SchedulePickerActivity.class);
            schedulePickerActivityIntent.putExtra(EXTRA_ORIGIN, "edit_ride");
            schedulePickerActivityIntent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT", ride);
            schedulePickerActivityIntent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT", series);
            // Opening time is in seconds, the picker expects milliseconds
            schedulePickerActivityIntent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME", displayHour * 1000L);
            schedulePickerActivityIntent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOT_METHOD", ride.getPrescheduledRecurringSeriesRideDetails().getTimeslotMethod());
            // The picker's result comes back to onActivityResult under
            // PRESCHEDULE_RIDE_REQUEST_CODE.
            startSlideActivityForResult(schedulePickerActivityIntent, PRESCHEDULE_RIDE_REQUEST_CODE);
        }
    }

    @Override
    public void onRideCancelClick(@NonNull PrescheduledRecurringSeries series,@NonNull PrescheduledRecurringSeriesRide ride) {
        logger.debug("onRideCancelClick: " + ride);
        logCancelClick();

        // A single ride, or a series with exactly one ride, gets the plain yes/no dialog; longer
        // series get the choice between one ride and all rides.
        if (series.getPrescheduledRecurringSeriesDetails().isSingleRide() || series.getRidesNumber() == 1) {
            showCancelRideDialog(series, ride);
        } else {

            showCancelSeriesDialog(series, ride);
        }
    }


    // Marks the days that have rides on the calendar
    @Override
    public void onRidesChanged( List<PrescheduledRecurringSeriesRide> rides, List<PrescheduledRecurringSeriesRide> newRides) {
        // The adapter's current selection is used first. Before the adapter exists, initialDate is
        // used when an initial date was passed in; otherwise null.
        Date selectedDate = ridesAdapter != null ? ridesAdapter.getSelectedDate() : hasInitialDate ? initialDate : null;

        calendarView.setRides(rides, selectedDate, null, hasInitialDate);
    }

    /**
     * The first call creates the adapter and applies initialDate once. Later calls update the
     * existing adapter in place, so its selected date and mode are not reset. notifyDataSetChanged
     * redraws the list after the padding change.
     */
    public void showRidesAdapter(List<PrescheduledRecurringSeries> prescheduledRecurringSeries, List<PrescheduledRecurringSeriesRide> rides, boolean isDefault, boolean shouldDisableEditRideButton) {
        if (ridesAdapter == null) {
            ridesAdapter = new PrescheduledRecurringRidesAdapter(this, prescheduledRecurringSeries, rides,
                    this, viewModel, shouldDisableEditRideButton);

            if (initialDate != null) {
                ridesAdapter.setSelectedDate(initialDate);

                initialDate = null;
            }

            ridesRecyclerView.setAdapter(ridesAdapter);
        } else {
            ridesAdapter.updateRides(prescheduledRecurringSeries, rides, true);
        }

        // Bottom padding of the last item depends on whether a pricing message is shown
        int bottomShadowHeight = getResources().getDimensionPixelSize(isDefault ?
                R.dimen.rides_calendar_bottom_shadow_height : R.dimen.rides_calendar_last_item_padding);
        ridesAdapter.setLastItemBottomPadding(bottomShadowHeight);
        ridesAdapter.notifyDataSetChanged();

        showProgress(false);
    }

    @Override
    public void onDateSelected(@NonNull View dayView,@NonNull Date date, boolean isDayViewSelected) {
        logger.debug("CHECK_CALENDAR, On day clicked: " + date + ", isDayViewSelected = " + dayView.isSelected());

        if (ridesAdapter != null) {
            // The list mode is read before setSelectedDate and restored after it, so picking a day
            // leaves the current tab's mode unchanged.
            boolean isListMode = ridesAdapter.isListMode();
            ridesAdapter.setSelectedDate(!dayView.isSelected() ? null : date);
            ridesAdapter.setListMode(isListMode);

            updateEmptyState();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An edit result needs the edited-ride extra before anything is read, and both edited
        // values are read only when the series extra is present. Only the edited series and its
        // rides are passed to updateRides; the rest of the list stays as it is.
        switch (requestCode) {
            case PRESCHEDULE_RIDE_REQUEST_CODE:
                if (resultCode == RESULT_OK && data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE")) {

                    PrescheduledRecurringSeries editedSeries = data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT") ?
                            (PrescheduledRecurringSeries) data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT") : null;
                    List<PrescheduledRecurringSeriesRide> editedRides = data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT") ?
                            (List<PrescheduledRecurringSeriesRide>) data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE") : null;

                    if (editedRides != null && editedSeries != null) {
                        ridesAdapter.updateRides(Collections.singletonList(editedSeries), editedRides, false);
                    }
                }
                break;

            case UPDATE_PICKUP_TIME_RESULT_CODE:
                if (resultCode == RESULT_OK) {
                    // A fresh result intent is built rather than the picker's being forwarded. It
                    // always carries SET_PICKUP_TIME_EXTRA and carries the RideSchedule only when
                    // the picker supplied one.
                    Intent data1 = new Intent();
                    data1.putExtra(SET_PICKUP_TIME_EXTRA, true);
                    if (data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE")) {
                        data1.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE", (RideSchedule) data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE"));
                    }

                    setResult(RESULT_OK, data1);
                    finish();
                }
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            switch (compoundButton.getId()) {
                case R.id.cbCalendarAllRides:
                    // The scroll is posted so it runs after the calendar's visibility change has
                    // been laid out.
                    scrollView.post(this::scrollToTop);

                    calendarView.setVisibility(View.GONE);
                    allRidesDivider.setSelected(true);
                    dayRidesCheckBox.setChecked(false);
                    calendarDivider.setSelected(false);
                    allRidesLabel.setEnabled(true);
                    dayRidesLabel.setEnabled(false);
                    // Content descriptions give the chosen tab the "selected" phrase for TalkBack
                    // and give the other tab an empty one.
                    dayRidesContainer.setContentDescription(getString(R.string.talkback_next_rides_calendar_title, ""));
                    allRidesContainer.setContentDescription(getString(R.string.talkback_next_rides_list_title, getString(R.string.talkback_selected)));

                    break;
                case R.id.cbCalendarDayRides:
                    // Scrolls to the calendar's top after layout, once the calendar is visible
                    // again.
                    scrollView.post(this::scrollToCalendarDay);

                    calendarView.setVisibility(View.VISIBLE);
                    calendarDivider.setSelected(true);
                    allRidesCheckBox.setChecked(false);
                    allRidesDivider.setSelected(false);
                    allRidesLabel.setEnabled(false);
                    dayRidesLabel.setEnabled(true);
                    dayRidesContainer.setContentDescription(getString(R.string.talkback_next_rides_calendar_title, getString(R.string.talkback_selected)));
                    allRidesContainer.setContentDescription(getString(R.string.talkback_next_rides_list_title, ""));
                    break;
            }
        }
    }

    private void scrollToTop() {
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    private void scrollToCalendarDay() {
        scrollView.scrollTo(0, calendarView.getTop());
    }

    /**
     * Tapping a tab's container acts only if that tab is not already checked. It checks the box,
     * which runs onCheckedChanged, sets the adapter's list mode, and then rebinds the empty state,
     * whose style depends on the checked tab.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlAllRides:
                if (!allRidesCheckBox.isChecked()) {
                    allRidesCheckBox.setChecked(true);
                    if (ridesAdapter != null) {
                        ridesAdapter.setListMode(true);
                    }
                    updateEmptyState();
                }
                break;
            case R.id.llCalendarDayRides:
                if (!dayRidesCheckBox.isChecked()) {
                    dayRidesCheckBox.setChecked(true);
                    if (ridesAdapter != null) {
                        ridesAdapter.setListMode(false);
                    }
                    updateEmptyState();
                }
                break;
            // The toolbar schedule button behaves exactly like the empty state's try-it-out
            // action.
            case R.id.toolbar_schedule_ride:
                onTryItOutClick(view);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All views are looked up before any listener can fire, and no network work starts here;
        // the first request waits for onStart.
        super.onCreate(savedInstanceState);

        toolbarTitleView = toolbar.findViewById(R.id.toolbar_title);
        toolbarScheduleRideView = toolbar.findViewById(R.id.toolbar_schedule_ride);
        toolbarScheduleRideView.setOnClickListener(this);
        rideProposalRepository = new RideProposalRepository(this);
        scrollView = findViewById(R.id.svMain);
        contentLayout = findViewById(R.id.llMyNextJourneysContent);
        emptyContainer = findViewById(R.id.my_next_journeys_empty_container);
        selectedDateText = findViewById(R.id.tvRideDate);
        ridesRecyclerView = findViewById(R.id.prescheduledRides);
        ridesTopShadow = findViewById(R.id.ridesTopShadow);
        progressLayout = findViewById(R.id.progress_layout);
        ridesRecyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this));

        // The top shadow appears once the list has scrolled by at least the shadow's own height.
        ridesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int shadowVisibility = ridesRecyclerView.computeVerticalScrollOffset() >= getResources().getDimensionPixelSize(R.dimen.default_top_shadow_height) ? View.VISIBLE : View.GONE;
                ridesTopShadow.setVisibility(shadowVisibility);
            }
        });

        messageTextView = findViewById(R.id.tvSchedulerMessage);
        tryItOutView = findViewById(R.id.tvTryItOut);
        headerTextView = findViewById(R.id.tvSchedulerHeader);
        calendarView = findViewById(R.id.cvCalendar);
        calendarView.setDayClickListener(this);
        bottomShadowView = findViewById(R.id.scheduledRidsBottomShadow);
        allRidesDivider = findViewById(R.id.allRidesDivider);
        allRidesContainer = findViewById(R.id.rlAllRides);
        allRidesContainer.setOnClickListener(this);
        allRidesCheckBox = findViewById(R.id.cbCalendarAllRides);
        allRidesLabel = findViewById(R.id.tvCalendarAllRides);
        dayRidesLabel = findViewById(R.id.tvCalendarDayRides);
        calendarDivider = findViewById(R.id.calendarDivider);
        dayRidesContainer = findViewById(R.id.llCalendarDayRides);
        dayRidesContainer.setOnClickListener(this);
        dayRidesCheckBox = findViewById(R.id.cbCalendarDayRides);
        bottomLayout = findViewById(R.id.llBottom);
        pricingMessageView = findViewById(R.id.tvPricingMessage);
        bottomFadeView = findViewById(R.id.bottomFadeView);
        tabsLayout = findViewById(R.id.tabsLayout);
        allRidesCheckBox.setOnCheckedChangeListener(this);
        dayRidesCheckBox.setOnCheckedChangeListener(this);
        // Checking the calendar tab after its listener is attached runs onCheckedChanged, which
        // shows the calendar as the default view.
        dayRidesCheckBox.setChecked(true);

        Intent intent = getIntent();
        // With the extra present, a missing or non-long value falls back to the current time.
        if (intent != null && intent.hasExtra(SET_DATE_EXTRA)) {
            initialDate = new Date(intent.getLongExtra(SET_DATE_EXTRA, System.currentTimeMillis()));
            hasInitialDate = true;
        }

        // Called before any adapter exists, so the empty container is shown until the first
        // response arrives.
        updateEmptyState();
        rideStatusLayout = findViewById(R.id.rlRideStatus);
        rideStatusesContainer = findViewById(R.id.llRideStatuses);

        // Must run after the views are set up and before onStart, because the response handlers
        // call into the view model.
        initViewModel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the foreground shows the full-screen progress for the first request
        // again.
        isInitialLoad = true;
        showProgress(true);
        startScheduledUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopScheduledUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow also cancels anything still queued; after this the executor cannot accept
        // new tasks.
        scheduledExecutor.shutdownNow();
    }

    /**
     * Runs on the main thread. It catches the checked exception that requestHeartbeat declares, so
     * a failed tick is logged rather than propagated.
     */
    private void periodicUpdate() {
        try {

            requestHeartbeat();

        } catch (Exception e) {

            logger.debug("Exception in periodic update: " + e.getMessage());

        }
    }

    /**
     * Called from the ride-status error dialog. It sets isInitialLoad again so that the reload
     * shows progress while it fetches fresh data.
     */
    private void onRetryConfirmed(DialogInterface dialogInterface, int i) {
        try {
            isInitialLoad = true;
            requestHeartbeat();
        } catch (Exception e) {
            logger.debug("Exception in update journeys: " + e.getMessage());
        }
    }

    /**
     * Dismissing a fatal load-error dialog closes the screen with RESULT_CANCELED.
     */
    private void onErrorDialogDismissed(DialogInterface dialogInterface, int i) {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onCancelSingleConfirmed(PrescheduledRecurringSeries series, PrescheduledRecurringSeriesRide ride, DialogInterface dialogInterface, int i) {
        logger.debug("onRideCancelClick: cancel single event: yes click: series = " + series + " ride = " + ride);
        logCancelConfirmation();
        sendCancelRideRequest(series, ride, false);
    }

    /**
     * Rides are removed locally only when the server reports them cancelled; a new heartbeat then
     * refreshes everything. When cancelled is false, nothing changes and no message is shown. The
     * progress is hidden in both cases.
     */
    private void handleCancelResponse(boolean allSeries, PrescheduledRecurringSeries series, PrescheduledRecurringSeriesRide ride, CancelPrescheduledRecurringSeriesRideResponse response) {
        logger.debug("CancelPrescheduledRecurringSeriesRideRequest response: " + response);
        if (response.getCancelled()) {
            if (allSeries) {
                ridesAdapter.removeSeries(series);
            } else {
                ridesAdapter.removeRide(ride);
            }
            ViaRiderApplication.getInstance().getEventBus().post(new RideCancelledEvent());

            try {
                requestHeartbeat();
            } catch (Exception e) {
                logger.debug("Exception while updating journeys: " + e.getMessage());
            }
        }
        progressLayout.setVisibility(View.GONE);
    }

    private void handleCancelError(APIError error) {
        progressLayout.setVisibility(View.GONE);

        logger.debug("CancelPrescheduledRecurringSeriesRideRequest error: " + error);

        try {
            // The error is rethrown so the catch clauses can sort it by type. A ride-status error
            // shows its message, and that dialog's callback reloads the rides; an empty message
            // shows nothing. Any other API error gets the generic dialog.
            throw error;

        } catch (PrescheduledRideStatusError e) {
            String message = e.getMessage();

            if (!TextUtils.isEmpty(message)) {
                DialogUtils.showMessageDialog(this, message, this::onRetryConfirmed);
            }

        } catch (APIError throwable) {

            showErrorDialog(throwable, null);
        }
    }

    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.my_next_journeys_activity;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    /**
     * This key is also the one setDefaultTitle and setTitleWithCount use to look up the configured
     * toolbar title.
     */
    @Override
    protected String getScreenName() {
        return "via.rider.repository.MY_NEXT_JOURNEYS_TOOLBAR_TITLE";
    }

    /**
     * Closes the screen with RESULT_OK and SET_PICKUP_TIME_EXTRA set to true.
     */
    public void onTryItOutClick(View view) {
        activityStartRetryAllowed = false;
        setResult(RESULT_OK, new Intent().putExtra(SET_PICKUP_TIME_EXTRA, true));
        finish();
    }
}
