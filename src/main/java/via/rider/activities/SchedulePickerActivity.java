/*
 * Lets a rider pick a pickup timeslot, with an optional repeat and end date, either to schedule a
 * new ride or to reschedule an existing one. onCreate reads the launch extras and switches the
 * screen into edit mode when a ride to edit is passed. It then requests available timeslots, and
 * onTimeslotsLoaded feeds them into the RideSchedulePicker. The picker's initialization callback,
 * onPickerInitialized, selects the starting time and applies the matching repeat option. Each
 * picker change flows through updateScheduleViews, which rebuilds the summary text and the repeat
 * and end-date controls from the current RideSchedule. A new ride's schedule is returned as the
 * activity result; an edit sends an EditRecurringRideRequest and returns its response once any
 * confirmation dialog is dismissed.
 */
package via.rider.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import hannover.rider.R;
import via.rider.RiderConsts;
import via.rider.adapters.RecurringOptionsAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.preschedule.PrescheduleRideConfirmationImpressionAnalyticsLog;
import via.rider.analytics.logs.preschedule.PrescheduledRideReservationImpressionAnalyticsLog;
import via.rider.analytics.logs.trip.SchedulerOpenAnalyticsLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.dialog.ConfirmCancelDialog;
import via.rider.dialog.EndDateDialog;
import via.rider.dialog.PrescheduleConfirmationDialog;
import via.rider.dialog.RepeatDialog;
import via.rider.tracking.AnalyticsTracker;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.ride.PrescheduledConfirmationType;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.frontend.request.GetPrescheduledTimeslotsRequest;
import via.rider.frontend.request.EditRecurringRideRequest;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.util.DateUtils2;

/**
 * Acts as its own click, repeat-option and end-date listener, so the dialogs it opens call back
 * into this instance and change its shared fields.
 */
public class SchedulePickerActivity extends ToolbarActivity
        implements View.OnClickListener, RecurringOptionsAdapter.OnOptionSelectedListener, EndDateDialog.Listener {

    private static final ViaLogger LOG = ViaLogger.getLogger(SchedulePickerActivity.class);

    /**
     * Starts as OT and is reset to OT by updateScheduleViews whenever no schedule or a one-time
     * schedule is shown; confirmSchedule copies it into the returned RideSchedule.
     */
    private RecurringType recurringType = RecurringType.OT;
    private RepeatDialog repeatDialog;
    private EndDateDialog endDateDialog;
    private RideSchedulePicker timePicker;
    private CustomButton setTimeButton;
    private CustomTextView pickupDateInfoText;
    private LinearLayout smsInfoBox;
    /**
     * Kept from onTimeslotsLoaded so updateScheduleViews can show the server sub-header for
     * START_TIME schedules; null until timeslots arrive.
     */
    private PrescheduledTimeslotsResponse timeslotsResponse;
    /**
     * Used only for analytics: set to "none" in onPickerInitialized, and to the option's type name
     * when an option is chosen while the repeat dialog is open.
     */
    private String repeatMethod;

    private LinearLayout repeatButton;
    private ImageView repeatLogo;
    private CustomTextView repeatButtonText;
    private CustomTextView toolbarTitle;
    private ScrollView scrollView;
    private LinearLayout endingInfoLayout;
    private CustomTextView endInfoText;
    /**
     * End of a repeating series. It is taken from the launch schedule for non-OT types; otherwise
     * onPickerInitialized sets it to the picker's last available slot. onEndDateSelected replaces
     * it.
     */
    private Date endDate;
    private RelativeLayout progressLayout;
    private RelativeLayout schedulerView;
    /**
     * Non-null means edit mode: the title, button label and repeat row all depend on it, and the
     * set-time button sends an edit request instead of returning a schedule.
     */
    private PrescheduledRecurringSeriesRide rideToEdit;
    /**
     * Series of the ride being edited; it supplies coordinates for the timeslot request and
     * decides whether an edit can skip the all-or-one question.
     */
    private PrescheduledRecurringSeries series;
    /**
     * Repeat options from the timeslots response, handed to RepeatDialog; null until
     * onPickerInitialized runs.
     */
    private List<RecurringOption> recurringOptions;
    /**
     * Passed unchanged to the timeslot request; stays null when the extra is absent.
     */
    private String timeslotMethod;
    private CustomTextView callToActionText;
    private CustomTextView headerText;
    private RelativeLayout repeatLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.scheduler_picker_activity;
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1. get scheduled ride from intent if available
        if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT")) {
            rideToEdit = (PrescheduledRecurringSeriesRide) getIntent().getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT");
        }

        if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE")) {
            RideSchedule schedule = (RideSchedule) getIntent().getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE");
            recurringType = schedule.getRecurringSeriesType();
            // An end date from the launch schedule is honoured only for repeating types, so a
            // one-time schedule leaves endDate null for onPickerInitialized to fill.
            if (schedule.getRecurringEndDate() != null && recurringType != null && !recurringType.equals(RecurringType.OT)) endDate = schedule.getRecurringEndDate();
        }

        if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT")){
            series = (PrescheduledRecurringSeries) getIntent().getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT");
        }

        if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOT_METHOD")){
            timeslotMethod = getIntent().getStringExtra("via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOT_METHOD");
        }

        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(rideToEdit == null ? R.string.scheduler_header : R.string.scheduler_edit_header);
        repeatLayout = findViewById(R.id.rlRepeatButton);
        // Editing hides the whole repeat row, so an existing ride can be moved in time but not
        // turned into a series here.
        repeatLayout.setVisibility(rideToEdit == null ? View.VISIBLE : View.GONE);
        // 2. analytics
        AnalyticsTracker.getInstance().trackAnalyticsLog(new SchedulerOpenAnalyticsLog(this,
                getIntent().getStringExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN"), null));
        schedulerView = findViewById(R.id.rlSchedulerView);
        progressLayout = findViewById(R.id.progress_layout);
        scrollView = findViewById(R.id.svScheduler);
        endInfoText = findViewById(R.id.tvScheduleEndInfo);

        endingInfoLayout = findViewById(R.id.llScheduleEndingInfo);
        endingInfoLayout.setOnClickListener(this);

        repeatButton = findViewById(R.id.llRepeatBtn);
        repeatButton.setOnClickListener(this);

        repeatLogo = findViewById(R.id.ivRepeatLogo);
        repeatButtonText = findViewById(R.id.tvRepeatBtnText);
        setTimeButton = findViewById(R.id.btnSetPickupTime);
        setTimeButton.setText(rideToEdit == null ? R.string.scheduler_set_time_btn : R.string.scheduler_update_time_btn);
        setTimeButton.setOnClickListener(this);
        pickupDateInfoText = findViewById(R.id.tvPuckupDateInfo);

        timePicker = findViewById(R.id.tpSchedulePicker);
        // Uses the same condition as the 1 ms entry that onTimeslotsLoaded prepends to the slot
        // list.
        timePicker.setShowNow(rideToEdit == null);
        // recurringType can be null if the launch schedule carried none; the picker still gets OT
        // in that case.
        timePicker.setRecurringType(recurringType == null ? RecurringType.OT : recurringType);
        callToActionText = findViewById(R.id.tvSchedulerHeader);
        headerText = findViewById(R.id.tvSchedulerSubHeader);

        // The scheduler stays hidden behind the progress view until onPickerInitialized runs, or
        // until a failure path closes the screen or shows an error.
        setProgressVisible(true);
        new GetPrescheduledTimeslotsRequest(getCredentialsOrLogin(), getCityId(), getClientInfo(), getOriginLatLng(),
                getDestinationLatLng(), timeslotMethod, this::onTimeslotsLoaded, this::onTimeslotsError)
                .send();
        timePicker.setScheduleListener(this::onScheduleChanged);
        smsInfoBox = findViewById(R.id.llSchedulerSmsInfoBox);
        ImageView calendar = findViewById(R.id.ivCalendar);

    }

    /**
     * Picks the initial selection in priority order: a launch schedule with a positive start time,
     * which also restores its repeat type; then a positive default-time extra; then the 1 ms
     * entry. Example: with a launch schedule whose start time is null and a default-time extra of
     * 0, the first two branches select nothing, and the third is skipped because both extras
     * exist, so the picker keeps its own selection.
     */
    private void applyInitialTime() {
        if (timePicker != null) {
            if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE")) {
                RideSchedule rideSchedule = (RideSchedule) getIntent().getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE");
                if (rideSchedule != null && rideSchedule.getStartTime() != null && rideSchedule.getStartTime()
                        .getTime() > 0) {
                    timePicker.setRecurringType(rideSchedule.getRecurringSeriesType());
                    timePicker.selectTime(rideSchedule.getStartTime().getTime());
                    return;
                }
            }
            if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME")) {
                long afterXMinutes = getIntent().getLongExtra("via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME", 0);
                if (afterXMinutes > 0) {
                    timePicker.selectTime(afterXMinutes);
                }
            }
            if (!getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE")
                    && !getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME")) {
                timePicker.selectTime(1);
            }
        }
    }

    /**
     * Always returns RESULT_OK; with a null schedule the result intent simply has no schedule
     * extra.
     */
    private void confirmSchedule(@Nullable RideSchedule rideSchedule) {
        Intent intent = new Intent();
        if (rideSchedule != null) {
            // send result
            AnalyticsLogger.logCustomProperty("set_prescheduled_ride", MParticle.EventType.Other, new HashMap<String, String>() {{
                put("origin", getIntent().getStringExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN"));
                // Milliseconds to seconds, e.g. a start of 1,800,000 ms is logged as "1800".
                put("selected_time", String.valueOf(rideSchedule.getStartTime().getTime() / 1000));
                put("repeat_method", repeatMethod);
            }});
            // Runs before the repeat fields are written, because updateScheduleViews may reset
            // recurringType to OT for a one-time schedule, and that value is copied on the next
            // lines.
            updateScheduleViews(rideSchedule);
            rideSchedule.setRecurringSeriesType(recurringType);
            // A one-time ride ends on its selected day; a repeating one uses endDate.
            rideSchedule.setRecurringEndDate(recurringType.equals(RecurringType.OT) ? timePicker.getSelectedDay() : endDate);
            intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE", rideSchedule);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    private void showRepeatDialog() {
        // The null-or-not-showing check keeps a second tap from stacking another dialog; a new
        // dialog is built each time so it gets the picker's current date.
        if (repeatDialog == null || !repeatDialog.isShowing()) {
            AnalyticsLogger.logCustomEvent("repeat_this_journey_click");
            repeatDialog = new RepeatDialog(this, this, null, timePicker.getDate(), recurringOptions);
            repeatDialog.show();
        }
    }

    private void showEndDateDialog() {
        if (endDateDialog == null || !endDateDialog.isShowing()) {
            // Offers the picker's days and preselects the current endDate; the choice comes back
            // through onEndDateSelected.
            endDateDialog = new EndDateDialog(this, timePicker.getDays(), endDate, this);
            endDateDialog.show();
        }
    }

    /**
     * Rebuilds all schedule-dependent UI. A null schedule means nothing is selected: the repeat
     * button is disabled, and the SMS box and ending row are hidden.
     */
    private void updateScheduleViews(@Nullable RideSchedule currentRideSchedule) {
        // Checked before the SMS box is made visible below, so the delayed scroll happens only
        // when the box first appears, and it runs 400 ms later.
        if (smsInfoBox.getVisibility() == View.GONE && currentRideSchedule != null){
            new Handler().postDelayed(this::scrollToBottom, 400);
        }

        repeatButton.setEnabled(currentRideSchedule != null);
        repeatButton.setAlpha(currentRideSchedule != null ? RiderConsts.ENABLED_ALPHA : RiderConsts.DISABLED_ALPHA);
        smsInfoBox.setVisibility(currentRideSchedule == null ? View.GONE : View.VISIBLE);

        // The server sub-header wins only for START_TIME slots, and only once timeslots have
        // loaded and the text is non-empty.
        if (currentRideSchedule != null && TimeslotFormatType.START_TIME.equals(
                currentRideSchedule.getTimeSlotFormatType()) && timeslotsResponse != null
                && !TextUtils.isEmpty(timeslotsResponse.getPrescheduledSelectorSubHeader())) {
            pickupDateInfoText.setText(timeslotsResponse.getPrescheduledSelectorSubHeader());
        } else if (currentRideSchedule == null) {
            // time frame is not selected yet
            pickupDateInfoText.setText(getString(R.string.scheduler_time_today_now, DateUtils2.formatDay(new Date())));
            repeatLogo.setImageResource(R.drawable.repeat_schedule_image_selector);
            repeatButtonText.setText(R.string.scheduler_repeat_btn_text);
        } else {

            // A schedule counts as a single time when it has a start and either no end or an end
            // equal to the start; otherwise it is shown as a range through getFormattedTime.
            boolean isSingle =
                    currentRideSchedule.getStartTime() != null && (currentRideSchedule.getEndTime() == null ||
                            currentRideSchedule.getStartTime().getTime() == currentRideSchedule.getEndTime().getTime());

            // A null repeat type is treated like OT here.
            if (currentRideSchedule.getRecurringSeriesType() == null || currentRideSchedule.getRecurringSeriesType()
                    .equals(RecurringType.OT)) {
                // One Time ride
                if (DateUtils.isToday(currentRideSchedule.getStartTime().getTime())) {
                    // Today
                    if (isSingle) {
                        pickupDateInfoText.setText(
                                getString(R.string.scheduler_edit_ride_pickup_today_time_info,
                                        DateUtils2.formatDay(new Date()),
                                        DateUtils2.formatTime(currentRideSchedule.getStartTime())));
                    } else {
                        pickupDateInfoText.setText(
                                getString(R.string.scheduler_time_today_between, DateUtils2.formatDay(new Date()),
                                        currentRideSchedule.getFormattedTime()));
                    }
                } else {
                    // Not today
                    if (isSingle) {
                        pickupDateInfoText.setText(
                                getString(R.string.scheduler_edit_ride_pickup_date_time_info,
                                        DateUtils2.formatDate(currentRideSchedule.getStartTime()),
                                        DateUtils2.formatTime(currentRideSchedule.getStartTime())));
                    } else {
                        pickupDateInfoText.setText(
                                getString(R.string.scheduler_single_ride_pickup_date_info,
                                        DateUtils2.formatDate(currentRideSchedule.getStartTime()),
                                        currentRideSchedule.getFormattedTime()));
                    }
                }
            } else {
                // Repeat types other than W and D leave the summary text unchanged.
                if (currentRideSchedule.getRecurringSeriesType().equals(RecurringType.W)) {
                    // Weekly
                    if (isSingle) {
                        pickupDateInfoText.setText(
                                getString(R.string.scheduler_edit_ride_pickup_weekly_time_info,
                                        DateUtils2.formatWeekday(currentRideSchedule.getStartTime()),
                                        DateUtils2.formatTime(currentRideSchedule.getStartTime())));
                    } else {
                        pickupDateInfoText.setText(getString(R.string.scheduler_weekly_ride_pickup_date_info,
                                DateUtils2.formatWeekday(currentRideSchedule.getStartTime()),
                                currentRideSchedule.getFormattedTime()));
                    }
                } else if (currentRideSchedule.getRecurringSeriesType().equals(RecurringType.D)) {
                    // Daily
                    if (isSingle) {
                        pickupDateInfoText.setText(
                                getString(R.string.scheduler_daily_ride_pickup_daily_info,
                                        DateUtils2.formatTime(currentRideSchedule.getStartTime())));
                    } else {
                        pickupDateInfoText.setText(getString(R.string.scheduler_daily_ride_pickup_date_info,
                                currentRideSchedule.getFormattedTime()));
                    }
                }
            }
        }

        // Clearing the selection or choosing a one-time slot resets both the field and the picker
        // to OT, so a later confirm sends OT even if a repeat option had been picked earlier.
        if (currentRideSchedule == null || RecurringType.OT.equals(currentRideSchedule.getRecurringSeriesType())) {
            recurringType = RecurringType.OT;
            timePicker.setRecurringType(RecurringType.OT);
            endingInfoLayout.setVisibility(View.GONE);
        } else {
            // Any repeating schedule shows the stored endDate.
            endInfoText.setText(getString(R.string.scheduler_ending_date_info, DateUtils2.formatEndingDate(endDate)));
            endingInfoLayout.setVisibility(View.VISIBLE);
        }

        // Gives accessibility services a spoken form of the selected start time.
        if (currentRideSchedule != null && currentRideSchedule.getStartTime() != null) {
            timePicker.setContentDescription(DateUtils2.getAccessibilityDateFormat().format(currentRideSchedule.getStartTime()));
        }
    }

    /**
     * Asks whether the edit covers the whole series: yes sends allRides true, and no edits only
     * this ride.
     */
    private void showEditSeriesDialog(@NonNull PrescheduledRecurringSeriesRide original,
                                      @NonNull PrescheduledRecurringSeriesRide edited) {
        new ConfirmCancelDialog(this, new ConfirmCancelDialog.Listener() {
            @Override
            public void onNoSelected() {
                // single
                LOG.debug("Edit single ride in series");
                sendEditRequest(original, edited, false);
            }

            @Override
            public void onYesSelected() {
                // series
                LOG.debug("Edit all rides in series");
                sendEditRequest(original, edited, true);
            }
        }, getString(R.string.scheduler_edit_all_in_series_msg),
                getString(R.string.scheduler_edit_all_in_series_yes_explanation),
                getString(R.string.scheduler_edit_all_in_series_no_explanation),
                R.drawable.ic_scheduler_repeat_enabled).show();
    }

    @Override
    public void onRecurringOptionSelected(RecurringOption option) {
        if (repeatDialog != null && repeatDialog.isShowing() && !isFinishing()) {
            repeatDialog.close();
            repeatMethod = option.getType().name();
        }
        // OT restores the default repeat icon and label; any other option puts its own title on
        // the button.
        if (option.getType().equals(RecurringType.OT)) {
            repeatLogo.setImageResource(R.drawable.repeat_schedule_image_selector);
            repeatButtonText.setText(R.string.scheduler_repeat_btn_text);
        } else {
            repeatLogo.setImageResource(R.drawable.ic_pu_clock);
            repeatButtonText.setText(option.getTitle());
        }
        timePicker.setRecurringType(option.getType());
        recurringType = option.getType();
        // The picker's repeat type is set first, so the schedule read here already reflects the
        // new option.
        updateScheduleViews(timePicker.getRideSchedule());
    }

    /**
     * The progress view and the scheduler are never visible together.
     */
    private void setProgressVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        schedulerView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Edit single or series of rides.
     */
    private void sendEditRequest(PrescheduledRecurringSeriesRide original,
                                 PrescheduledRecurringSeriesRide edited, boolean allRides) {
        // The request goes out only when the device is connected and stored credentials exist;
        // otherwise nothing is sent.
        Optional credentials = credentialsRepository.getCredentials();
        if (ConnectivityUtils.isConnected(this) && credentials.isPresent()) {
            setProgressVisible(true);
            // Both callbacks capture original and edited, so analytics can log the old and new
            // times.
            new EditRecurringRideRequest((AuthCredentials) credentials.get(), getCityId(), edited,
                    allRides, getClientInfo(),
                    (r) -> onEditResponse(original, edited, r),
                    (e) -> onEditError(original, edited, e)).send();
        }
    }

    @Override
    public void finish() {
        // Every exit path here goes through finish, so releasing the picker here covers all of
        // them.
        if (timePicker != null) {
            timePicker.release();
        }
        super.finish();
    }

    /**
     * The result carries the ride as it was before editing, the server's rides copied into a
     * serializable ArrayList, and the updated series.
     */
    private void finishWithEditResult(PrescheduledRecurringRideResponse response) {
        Intent intent = new Intent();
        intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT", rideToEdit);
        intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE", new ArrayList<>(response.getPrescheduledRecurringSeriesRides()));
        intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT", response.getPrescheduledRecurringSeries());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds a copy that keeps the original ride and series IDs and timeslot method, with the
     * picker's start and end converted from milliseconds to seconds (3,600,000 ms becomes 3600).
     * With nothing selected, the original ride is returned and the edit resends its old time.
     */
    private PrescheduledRecurringSeriesRide buildEditedRide(PrescheduledRecurringSeriesRide originalPrescheduledRide) {
        RideSchedule rideSchedule = timePicker.getRideSchedule();
        if (rideSchedule != null) {
            return new PrescheduledRecurringSeriesRide(originalPrescheduledRide.getId(),
                    new PrescheduledRecurringSeriesRideDetails(rideSchedule.getStartTime()
                            .getTime() / 1000,
                            rideSchedule.getEndTime()
                                    .getTime() / 1000,
                            originalPrescheduledRide.getPrescheduledRecurringSeriesRideDetails()
                                    .getTimeslotMethod(), null, null, null, null),
                    originalPrescheduledRide.getSeriesId());
        } else {
            return originalPrescheduledRide;
        }
    }

    /**
     * Coordinates come only from a series being edited; a new ride requests timeslots with null
     * coordinates.
     */
    private LatLng getDestinationLatLng(){
        if (series != null && series.getPrescheduledRecurringSeriesDetails() != null && series.getPrescheduledRecurringSeriesDetails().getOrigin() != null){
            // get latlng from series details
            return series.getPrescheduledRecurringSeriesDetails().getDestination().getLatLng();
        }
        return null;
    }

    /**
     * Same rule as the destination: null unless a series with details and an origin was passed in.
     */
    private LatLng getOriginLatLng(){
        if (series != null && series.getPrescheduledRecurringSeriesDetails() != null && series.getPrescheduledRecurringSeriesDetails().getOrigin() != null){
            // get latlng from series details
            return series.getPrescheduledRecurringSeriesDetails().getOrigin().getLatLng();
        }
        return null;
    }

    /**
     * For MEDIAN slots the offset is half the slot duration, with integer division on seconds: 900
     * s gives 450,000 ms, and 901 s also gives 450,000 ms. Other formats get 0.
     */
    private long getMedianOffsetMs(PrescheduledTimeslotsResponse response) {
        if (TimeslotFormatType.MEDIAN.equals(response.getTimeslotFormatType())) {
            return response.getTimeslotDurationSec().longValue() / 2L * 1000L;
        } else {
            return 0;
        }
    }

    /**
     * Matches by calendar day only, so any slot on the same day counts; an empty list returns
     * false.
     */
    private boolean containsDate(List<Date> dates, Date expectedDate) {
        for (Date date : dates) {
            if (DateUtils2.isSameDay(date, expectedDate)) {
                return true;
            }
        }
        return false;
    }

    private void onEditError(PrescheduledRecurringSeriesRide original,
                             PrescheduledRecurringSeriesRide edited, APIError e) {
        // The error's class name is logged as the analytics error type; if handleError itself
        // throws, a generic error dialog is shown instead.
        LOG.debug("EditPrescheduledRecurringRideRequest: error = " + e);
        trackEditEvent(original.getPrescheduledRecurringSeriesRideDetails(),
                edited.getPrescheduledRecurringSeriesRideDetails(),
                e.getClass().getName());
        setProgressVisible(false);
        try {
            handleError(e, AccessFromScreenEnum.SchedulePicker);
        } catch (Throwable throwable) {
            showErrorDialog(throwable, null);
        }
    }

    /**
     * A null response only hides the progress. An empty title finishes at once; otherwise a
     * confirmation dialog is shown and the result is returned when it is dismissed.
     */
    private void onEditResponse(PrescheduledRecurringSeriesRide original,
                                PrescheduledRecurringSeriesRide edited,
                                PrescheduledRecurringRideResponse response) {
        LOG.debug("EditPrescheduledRecurringRideRequest: response = " + response);
        trackEditEvent(original.getPrescheduledRecurringSeriesRideDetails(),
                edited.getPrescheduledRecurringSeriesRideDetails(), null);
        setProgressVisible(false);

        if (response != null) {
            if (TextUtils.isEmpty(response.getTitle())) {
                finishWithEditResult(response);
            } else {
                Dialog dialog = new PrescheduleConfirmationDialog(this, response, false);
                dialog.setOnDismissListener((d) -> onConfirmationDismissed(response, d));
                dialog.show();
                trackConfirmationImpression(response);
            }
        }
    }

    private void trackConfirmationImpression(PrescheduledRecurringRideResponse response) {
        // RESERVED gets the confirmation impression log and every other type gets the reservation
        // log; both must be assignable to this variable's type.
        PrescheduleRideConfirmationImpressionAnalyticsLog log = PrescheduledConfirmationType.RESERVED.equals(response.getConfirmationType())
                ? new PrescheduleRideConfirmationImpressionAnalyticsLog(response)
                : new PrescheduledRideReservationImpressionAnalyticsLog(response);
        AnalyticsTracker.getInstance().trackAnalyticsLog(log);
    }
    /**
     * Runs when the picker reports that it has taken the slots. endDate and the initial selection
     * are settled before updateScheduleViews reads them, and the matching repeat option is applied
     * afterwards so its summary uses that selection.
     */
    private void onPickerInitialized(List availableTimeSlots,
                                     PrescheduledTimeslotsResponse timeslotsResponse) {
        if (endDate == null) {
            endDate = timePicker.getLastAvailableTimeSlot();
        }
        // A selected date from the launch intent is used only if some slot falls on the same day;
        // its exact time is then passed to the picker.
        if (getIntent().hasExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_SELECTED_DATE")) {
            Date selectedDate = (Date) getIntent().getSerializableExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_SELECTED_DATE");
            if (containsDate(availableTimeSlots, selectedDate)) {
                timePicker.selectTime(selectedDate.getTime());
            } else {
                applyInitialTime();
            }
        } else {
            applyInitialTime();
        }


        updateScheduleViews(timePicker.getRideSchedule());

        // Each option whose type equals recurringType is applied; for OT this restores the default
        // button look.
        recurringOptions = timeslotsResponse.getSeriesTypes();
        if (recurringOptions != null && !recurringOptions.isEmpty()){
            if (recurringType != null){
                for (RecurringOption option : recurringOptions){
                    if (recurringType.equals(option.getType())){
                        onRecurringOptionSelected(option);
                    }
                }
            }
            repeatButton.setVisibility(rideToEdit == null ? View.VISIBLE : View.GONE);
        } else {
            // With no options from the server, the repeat row is hidden even for a new ride.
            repeatLayout.setVisibility(View.GONE);
            repeatButton.setVisibility(View.GONE);
        }

        // Set after the option loop, so the initial programmatic selection is logged as "none".
        repeatMethod = "none";
        setProgressVisible(false);
    }

    /**
     * Closing after a timeslot-loading error returns RESULT_CANCELED.
     */
    private void onErrorDialogDismissed(DialogInterface dialog, int which) {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onConfirmationDismissed(PrescheduledRecurringRideResponse r, DialogInterface d) {
        finishWithEditResult(r);
    }

    /**
     * Timestamps arrive in seconds and become Dates in milliseconds, e.g. 1,000 s becomes new
     * Date(1,000,000). For a new ride an extra 1 ms entry is placed first, and applyInitialTime
     * selects it by default.
     */
    private void onTimeslotsLoaded(PrescheduledTimeslotsResponse response) {
        LOG.debug("Got PrescheduledTimeslotsResponse: " + response);
        if (response.getTimeslotOpeningTs() != null && !response.getTimeslotOpeningTs().isEmpty()) {
            List<Date> availableTimeSlots = new ArrayList<>();
            if (rideToEdit == null) {
                availableTimeSlots.add(new Date(1));
            }
            for (Long time : response.getTimeslotOpeningTs()) {
                availableTimeSlots.add(new Date(time * 1000));
            }
            timeslotsResponse = response;
            // Each server text replaces the layout default only when non-empty.
            if (!TextUtils.isEmpty(response.getPrescheduledSelectorCallToAction())) {
                callToActionText.setText(response.getPrescheduledSelectorCallToAction());
            }
            if (!TextUtils.isEmpty(response.getPrescheduledSelectorHeader())) {
                headerText.setText(response.getPrescheduledSelectorHeader());
            }
            if (!TextUtils.isEmpty(response.getPrescheduledSelectionButtonText())) {
                setTimeButton.setText(response.getPrescheduledSelectionButtonText());
            }
            // The initialization listener is registered before setTimeslots, so it is in place
            // when the picker finishes with these slots.
            timePicker.setPickerInitializationFinishedListener(
                    () -> onPickerInitialized(availableTimeSlots, response));
            timePicker.setTimeslots(availableTimeSlots, response.getTimeslotDurationSec(), response.getTimeslotFormatType(),
                    getMedianOffsetMs(response));
        } else {
            // With no available slots, the screen closes with RESULT_CANCELED instead of showing
            // an empty picker.
            setProgressVisible(false);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * The error dialog's dismissal ends the activity with RESULT_CANCELED through
     * onErrorDialogDismissed.
     */
    private void onTimeslotsError(APIError e) {
        LOG.debug("Got PrescheduledTimeslots error: " + e.getMessage());
        setProgressVisible(false);
        try {
            throw e;
        } catch (APIError apiError) {
            showErrorDialog(apiError, this::onErrorDialogDismissed);
        }
    }

    /**
     * Every picker change runs the full view refresh.
     */
    private void onScheduleChanged(RideSchedule schedule) {
        LOG.debug("Schedule time changed: " + schedule);
        updateScheduleViews(schedule);
    }

    @Override
    public void onEndDateSelected(Date scheduledDate) {
            // A null date is ignored. The stored endDate passes through the picker's toEndDate,
            // while the label shows the date as picked.
            LOG.debug("End date selected: " + scheduledDate);
            if (scheduledDate != null) {
                endDate = timePicker.toEndDate(scheduledDate);
                endInfoText.setText(getString(R.string.scheduler_ending_date_info, DateUtils2.formatEndingDate(scheduledDate)));
            }
    }

    @Override
    public void onClick(View view) {
        // The set-time button returns the schedule for a new ride, or edits the existing ride.
        switch (view.getId()) {
            case R.id.btnSetPickupTime:
                if (rideToEdit == null) {
                    confirmSchedule(timePicker.getRideSchedule());
                } else {
                    // The series question is skipped when isBlockEditRecurringRides is true, or
                    // when the series is a single ride or holds exactly one ride; in those cases
                    // only this ride is edited.
                    if ((featureToggleRepository.isBlockEditRecurringRides()) ||
                            (series != null &&
                                    (series.getPrescheduledRecurringSeriesDetails().isSingleRide() ||
                                            series.getRidesNumber().intValue() == 1))) {
                        sendEditRequest(rideToEdit, buildEditedRide(rideToEdit), false);
                    } else {
                        showEditSeriesDialog(rideToEdit, buildEditedRide(rideToEdit));
                    }
                }
                break;
            case R.id.llRepeatBtn:
                showRepeatDialog();
                break;
            case R.id.llScheduleEndingInfo:
                showEndDateDialog();
                break;
            case R.id.ivGoToReferFriends:
                openSpreadTheLove();
                break;
            default:
                break;
        }
    }

    private void scrollToBottom(){
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void trackEditEvent(@NonNull PrescheduledRecurringSeriesRideDetails oldDetails,
                                @NonNull PrescheduledRecurringSeriesRideDetails newDetails,
                                @NonNull String errorType){
        // Times are logged as the ride details give them; error_type is added only for a non-empty
        // error, so successful edits leave it out.
        AnalyticsLogger.logCustomProperty("edit_prescheduled_ride", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("new_time", String.valueOf(newDetails.getOpeningTimeSlotsTs()));
            put("old_time", String.valueOf(oldDetails.getOpeningTimeSlotsTs()));
            if (!TextUtils.isEmpty(errorType)) put("error_type", errorType);
        }});
    }
}
