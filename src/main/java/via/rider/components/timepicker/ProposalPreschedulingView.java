/*
 * Drives the schedule step of booking: the rider picks a start timeslot, can turn on a repeating
 * pattern and can pick or waive a repeat end date, and every choice is written into the one
 * RideSchedule held by RideScheduleRepository. Timeslot responses come from
 * PreschedulingTimeslotsRepository keyed by timeslot method; loadTimeslots, a tab selection or
 * restoreSelection passes one to setTimeslotsResponse. That method turns the opening timestamps
 * into dates off the main thread, then initPicker fills the wheels, and the picker's finished
 * callback, onPickerInitialized, restores the stored choices and calls onScheduleChanged. Three
 * sections (start time, recurring, end date) expand and collapse through applySection, which opens
 * at most one of them. A TabColorListener must be set before any load, because it is called
 * without a null check.
 */
package via.rider.components.timepicker;

import android.animation.LayoutTransition;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;

import hannover.rider.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

import via.rider.ViaRiderApplication;
import via.rider.tracking.AnalyticsTracker;
import via.rider.analytics.logs.trip.SchedulerOpenAnalyticsLog;
import via.rider.analytics.logs.trip.scheduler.RecurringSectionOpenedAnalyticsLog;
import via.rider.analytics.logs.trip.scheduler.ScheduleSectionOpenedAnalyticsLog;
import via.rider.analytics.logs.trip.scheduler.TimeslotMethodSelectedAnalyticsLog;
import via.rider.app.provider.AppRepositories;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomTextView;
import via.rider.components.flow.BookingFlowStepView;
import via.rider.components.timepicker.timeslots.OnScheduleChangedListener;
import via.rider.components.timepicker.timeslots.RecurringRideDaysLayout;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.components.timepicker.timeslots.WheelDayPicker;
import via.rider.components.timepicker.timeslots.WheelRepeatPicker;
import via.rider.components.tracking.BookingFlowTracker;
import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.components.tracking.BookingFlowTrackingStep;
import via.rider.components.tracking.TrackingFlowState;
import via.rider.eventbus.event.NavigateBackEvent;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.repository.RideScheduleRepository;
import via.rider.statemachine.AppStateMachine;
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent;
import via.rider.util.StyledTextUtils;
import via.rider.util.DateUtils2;
import via.statemachine.Event;
import via.statemachine.utils.ActionCallback;

/**
 * Acts as its own click, repeat-wheel, day-wheel and schedule listener, so the picker callbacks
 * land directly on the override methods near the end of the class.
 */
public class ProposalPreschedulingView extends BookingFlowStepView
        implements View.OnClickListener, WheelRepeatPicker.OnRepeatOptionSelectedListener,
        WheelDayPicker.OnDaySelectedListener, OnScheduleChangedListener {

    private static final ViaLogger logger = ViaLogger.getLogger(ProposalPreschedulingView.class);
    /**
     * Section indices passed to applySection, reported to ScheduleFlipperListener and compared
     * with the child index that onDisplayedChildChanged receives.
     */
    private static final int SECTION_START_DATE_TIME = 0;
    private static final int SECTION_RECURRING = 1;
    private static final int SECTION_END_DATE = 2;
    private View mainScrollView;
    private TabLayout tabLayout;
    private View ctaBottomLine;
    private ViewGroup scheduleContainer;
    private RideSchedulePicker schedulePicker;
    private View summaryButtonsContainer;
    private TextView scheduleTitle;
    private TextView scheduleSubtitle;
    private CheckableImageView startTimeSelector;
    private WheelRepeatPicker repeatPicker;
    private RecurringRideDaysLayout recurringDaysLayout;
    private Switch recurringToggle;
    private RelativeLayout repeatButtonsContainer;
    private TextView recurringTitle;
    private View repeatContent;
    private View repeatEndTitleContainer;
    private CustomTextView repeatEndText;
    private WheelDayPicker endDatePicker;
    public BookingFlowTrackingHeaderView flowTrackingHeader;
    private View repeatEndContainer;
    private CheckableImageView endRecurringSelector;
    private TextView accessibilitySetTime;
    /**
     * Subscription that converts a response's opening timestamps and then calls initPicker; it is
     * disposed before each new load and on detach, so a stale load never reaches the picker.
     */
    private Disposable scheduleDisposable;

    /**
     * Series types from the last response; an empty or null list hides the whole repeat row.
     */
    private List<RecurringOption> recurringOptions;
    /**
     * True when any series option is the custom daily type; the day-chip layout then replaces the
     * repeat wheel and wheel selections are ignored.
     */
    private boolean customDailyRecurring;
    /**
     * Index last passed to applySection; trackSectionOpened compares against it so analytics fire
     * only when the rider moves to a different section.
     */
    private int displayedSection = SECTION_START_DATE_TIME;
    private String origin = "book_ride";
    private Switch endRecurringToggle;
    /**
     * Copied from each response. When true, the end date is controlled by endRecurringToggle and
     * may be null ("never ending"); when false, the end-date selector is shown and a missing end
     * date is filled with the last available slot.
     */
    private boolean allowEmptyEndDate;
    /**
     * Consumed by the next trackTimetableOpened call and then cleared, so it is attached to one
     * analytics event at most.
     */
    private SchedulerOpenAnalyticsLog.TimetableAnalytics timetableAnalytics;
    private FeatureToggleRepository featureToggleRepository;
    /**
     * Notified with null whenever sections, loading state or the header may change this view's
     * height.
     */
    private Observer<Void> heightChangeObserver;
    /**
     * Holder of the shared schedule; both accessors fetch the singleton again if this is still
     * null.
     */
    private RideScheduleRepository rideScheduleRepository;

    /**
     * Told the section index after each applySection, once the section views have already been
     * updated.
     */
    public interface ScheduleFlipperListener {
        void onSectionChanged(int displayedSection);
    }

    /**
     * Receives the loaded method and response after each load, plus the CTA drawable when a tab is
     * styled.
     */
    public interface TabColorListener {
        void setTabColor(int colorDrawable);
        void onTabDataLoaded(String timeslotMethod, PrescheduledTimeslotsResponse response);
    }

    private ScheduleFlipperListener scheduleFlipperListener;
    private TabColorListener tabColorListener;

    /**
     * Delegates to the three-argument constructor so inflation and listener setup happen in one
     * place.
     */
    public ProposalPreschedulingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProposalPreschedulingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates the layout into this view, looks up every child and then wires listeners;
     * setupListeners must stay last because it uses the looked-up views.
     */
    private void initViews(@NonNull Context context) {
        FrameLayout.inflate(context, R.layout.prescheduling_timeslots_sheet_layout, this);
        ViewGroup scheduleFlipContainer = findViewById(R.id.vfPreschedulingFlipper);
        LayoutTransition transition = new LayoutTransition();
        // Disabling only DISAPPEARING makes a collapsing section vanish at once while appearing
        // and resizing children still animate.
        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        scheduleFlipContainer.setLayoutTransition(transition);

        featureToggleRepository = new FeatureToggleRepository(context);
        rideScheduleRepository = RideScheduleRepository.getInstance();
        flowTrackingHeader = findViewById(R.id.flowTrackingHeader);
        tabLayout = findViewById(R.id.tabLayout_departArrive);
        ctaBottomLine = findViewById(R.id.preschedulingCallToActionBottomLine);
        mainScrollView = findViewById(R.id.svPreschedulingMain);
        scheduleContainer = findViewById(R.id.llScheduleContainer);
        schedulePicker = findViewById(R.id.tpSchedulePicker);
        accessibilitySetTime = findViewById(R.id.tvAccessibilitySetTime);
        summaryButtonsContainer = findViewById(R.id.rlPreschedulingSummaryButtonsContainer);
        scheduleTitle = findViewById(R.id.tvRideScheduleTitle);
        scheduleSubtitle = findViewById(R.id.tvRideScheduleSubtitle);
        startTimeSelector = findViewById(R.id.civStartTimeSelector);
        repeatContent = findViewById(R.id.preschedulingSectionRepeatContent);
        repeatButtonsContainer = findViewById(R.id.rlPreschedulingRepeatButtonsContainer);
        recurringTitle = findViewById(R.id.tvRecurringTitle);
        recurringToggle = findViewById(R.id.btnRecurringToggle);
        repeatPicker = findViewById(R.id.dpRepeatPicker);
        recurringDaysLayout = findViewById(R.id.recurringRideDaysLayout);
        repeatEndContainer = findViewById(R.id.repeatEndContainer);
        repeatEndTitleContainer = findViewById(R.id.rlPreschedulingRepeatEndTitleContainer);
        repeatEndText = findViewById(R.id.ivPreschedulingRepeatEndEndingText);
        endDatePicker = findViewById(R.id.dpEndDatePicker);
        endRecurringSelector = findViewById(R.id.civEndRecurringSelector);
        endRecurringToggle = findViewById(R.id.btnEndRecurringToggle);

        setupListeners();
    }

    /**
     * Returns true when any tab carries this tag; tabs exist only for methods that loadTimeslots
     * added while the V3 toggle was on.
     */
    public boolean hasTabForTag(String tabTag) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            String tag = tabAt != null ? (String) tabAt.getTag() : "";
            if (tabTag.equals(tag)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears the shared schedule, then walks the supported methods in their fixed order. Only a
     * method whose response has opening timestamps counts as usable; the first usable one is
     * loaded straight into the picker, with the caller's schedule and callback, and every usable
     * one becomes a tab when the V3 toggle is on. Example: methods departure then arrival, where
     * departure has no timestamps, loads arrival and adds at most one tab. If there are no
     * responses the callback gets FALSE; if responses exist but none has timestamps, no load
     * starts here.
     */
    public void loadTimeslots(RideSchedule rideSchedule, ActionCallback<Boolean> callback) {
        setRideSchedule(null);
        HashMap responses = PreschedulingTimeslotsRepository.getInstance().getResponses();
        if (responses != null && responses.size() > 0) {
            // Old tabs and listeners are removed first so a reload does not duplicate tabs, and
            // adding the first tab, which selects it, does not trigger a second load through
            // onTabSelected.
            tabLayout.removeAllTabs();
            tabLayout.clearOnTabSelectedListeners();
            List<String> supportedTimeslots = PreschedulingTimeslotsRepository.getInstance().getSupportedTimeSlotsFixedOrder();
            if (!ListUtils.isEmpty(supportedTimeslots)) {
                int availableCount = 0;
                for (String timeslotMethod : supportedTimeslots) {
                    PrescheduledTimeslotsResponse response = (PrescheduledTimeslotsResponse) responses.get(timeslotMethod);
                    // an empty method falls back to the response stored under the null key
                    if (timeslotMethod != null && timeslotMethod.equals("") && response == null) {
                        response = (PrescheduledTimeslotsResponse) responses.get(null);
                    }
                    String callToAction;
                    List<Long> openingTimestamps;
                    if (response != null) {
                        callToAction = response.getPrescheduledSelectorCallToAction();
                        openingTimestamps = response.getTimeslotOpeningTs();
                    } else {
                        callToAction = null;
                        openingTimestamps = null;
                    }
                    if (!ListUtils.isEmpty(openingTimestamps)) {
                        if (featureToggleRepository.isPreschedulingV3Enabled()) {
                            tabLayout.addTab(tabLayout.newTab().setTag(timeslotMethod).setText(callToAction));
                        }
                        // availableCount only marks the first usable method; later ones add tabs
                        // but load nothing.
                        if (availableCount == 0) {
                            setTimeslotsResponse(response, rideSchedule, !isOnDemandBlocked(), false, callback);
                            tabColorListener.onTabDataLoaded(timeslotMethod, response);
                        }
                        availableCount++;
                    }
                }
            }
            // With zero or one tab the strip is hidden and selectTab(0, false) still applies the
            // colours, subtitle and start-time section without reloading data.
            if (tabLayout.getTabCount() > 1) {
                tabLayout.setVisibility(VISIBLE);
            } else {
                tabLayout.setVisibility(GONE);
                selectTab(0, false);
            }
        } else if (callback != null) {
            callback.call(Boolean.FALSE);
        }
    }

    /**
     * @param showNowOption Config option to show "Now" option in the timetable.
     * @param trackAnalytics Logs the timetable-opened analytics event.
     */
    public void setTimeslotsResponse( @NonNull PrescheduledTimeslotsResponse response, @Nullable RideSchedule rideSchedule,
                                      boolean showNowOption, boolean trackAnalytics,
                                      @Nullable ActionCallback<Boolean> callback ) {
        // Replaces the picker's timeslots with those of one response. A null schedule starts a
        // fresh one and clears the recurring pickers; otherwise the given schedule is stored as
        // is. The dates are built on another thread and initPicker runs once they are ready; the
        // callback later gets TRUE from onPickerInitialized or false on a conversion error.
        logger.debug("Prescheduling: setPrescheduledTimeSlotsResponse");

        // The flow header is refreshed on every load because updateHeader also moves the
        // booking-flow tracker to this step.
        updateHeader();

        // A "Now" entry is allowed when the response has no opening timestamps or the caller
        // permits it.
        boolean allowAdditionalNowOption =
                ListUtils.isEmpty(response.getTimeslotOpeningTs()) || showNowOption;
        allowEmptyEndDate = response.isAllowEmptyEndDateTimestamp();

        schedulePicker.setShowNow(allowAdditionalNowOption);
        // Both branches dispose the previous subscription and release the picker before the new
        // subscription below is created.
        if (rideSchedule == null) {
            setRideSchedule(new RideSchedule());
            resetPickers();
            disposeScheduler();
        } else {
            disposeScheduler();
            setRideSchedule(rideSchedule);
        }

        // Emission runs on the computation scheduler, but observeOn comes before map, so the
        // conversion, toList and initPicker all run on the main thread, which the view calls need.
        // Timestamps are seconds: 60 becomes new Date(60000).
        scheduleDisposable = Observable.fromIterable(response.getTimeslotOpeningTs())
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .map(aLong -> new Date(aLong * 1000))
            .toList()
            .subscribe( dates -> initPicker( response, callback, showNowOption, dates ),
                    e -> {
                    // A failure reaches the callback as false, and initPicker is skipped, so the
                    // picker keeps whatever state it had after release.
                    logger.error( "Prescheduling: error while init. scheduler.", e );
                        if (callback != null) {
                            callback.call(false);
                        }
                    });

        // Only tab-driven reloads pass true here; loadTimeslots and restoreSelection load without
        // the opened event.
        if (trackAnalytics) {
            trackTimetableOpened();
        }
    }

    /**
     * Builds the picker's slot list and restores recurrence controls from the stored schedule. The
     * series type is read once up front and captured by the finished listener, and the listener is
     * registered before setTimeslots so it is already in place when the picker finishes.
     */
    private void initPicker(PrescheduledTimeslotsResponse response, ActionCallback<Boolean> callback,
                            boolean showNowOption, List<Date> dates) {
        RecurringType recurringSeriesType = getRideSchedule().getRecurringSeriesType();
        schedulePicker.setPickerInitializationFinishedListener(
                () -> onPickerInitialized(response, recurringSeriesType, callback));

        List<Date> timeslots = new ArrayList<>();
        // The placeholder is also forced when there are no dates, so an empty response still gives
        // the picker one entry, for example [] becomes [placeholder].
        if (showNowOption || ListUtils.isEmpty(dates)) {
            // placeholder entry for the "Now" option
            timeslots.add(new Date(1L));
        }
        timeslots.addAll(dates);
        // The offset is half a slot for MEDIAN formatting and zero otherwise; see
        // getTimeslotOffset.
        schedulePicker.setTimeslots(timeslots, response.getTimeslotDurationSec(), response.getTimeslotFormatType(),
                getTimeslotOffset(response));
        schedulePicker.setScheduleListener(this);
        recurringDaysLayout.setOperatingDays(response.getOperatingDays());
        // Puts a previously chosen recurrence back into the picker, the repeat wheel and the day
        // chips.
        if (recurringSeriesType != null) {
            schedulePicker.setRecurringType(recurringSeriesType);
            repeatPicker.setSelectedItem(recurringSeriesType);
            recurringDaysLayout.setSelectedDays(getRideSchedule().getRecurringDays());
        }

        // Both a missing type and OT count as a one-time ride.
        boolean isRecurring = recurringSeriesType != null && !RecurringType.OT.equals(recurringSeriesType);
        setRecurringToggleSwitchState(isRecurring);
        repeatEndTitleContainer.setVisibility(isRecurring ? VISIBLE : GONE);
        updateEndRecurringToggleVisibility();
        // The end switch is on only for a recurring ride that already has an end date;
        // setEndRecurringToggleSwitchState does nothing unless empty end dates are allowed.
        setEndRecurringToggleSwitchState(isRecurring && getRideSchedule().getRecurringEndDate() != null);
        // A one-time ride with optional end date has its end date cleared and the subtitle set to
        // "never ending".
        if (!isRecurring && allowEmptyEndDate) {
            updateRepeatEndDate(null);
        }
        updateAccessibilityTimeVisibility();
    }

    /**
     * Finishes a load once the picker has its slots: stores format and offset in the schedule,
     * fills the end-date wheel and repeat options, restores the start time and then pushes the
     * picker's schedule through onScheduleChanged before reporting TRUE.
     */
    private void onPickerInitialized(PrescheduledTimeslotsResponse response, RecurringType recurringSeriesType,
                                     ActionCallback<Boolean> callback) {
        getRideSchedule().setTimeSlotFormatType(response.getTimeslotFormatType());
        getRideSchedule().setTimeSlotsOffset(getTimeslotOffset(response));
        // When an end date is required, a missing one defaults to the picker's last available
        // slot.
        if (getRideSchedule().getRecurringEndDate() == null && !allowEmptyEndDate) {
            getRideSchedule().setRecurringEndDate(schedulePicker.getLastAvailableTimeSlot());
        }

        customDailyRecurring = false;
        recurringOptions = response.getSeriesTypes();
        if (!ListUtils.isEmpty(recurringOptions)) {
            // The end-date wheel gets the schedule picker's days without a "Now" entry, then the
            // stored end date is selected, by position when found and by timestamp in any case.
            endDatePicker.setShowNow(false);
            endDatePicker.setDays(schedulePicker.getDays());
            if (getRideSchedule().getRecurringEndDate() != null) {
                int itemPosition = endDatePicker.getItemPosition(getRideSchedule().getRecurringEndDate());
                if (itemPosition != -1) {
                    endDatePicker.setSelectedItemPosition(itemPosition);
                }
                endDatePicker.setItemByTimestamp(getRideSchedule().getRecurringEndDate().getTime());
            }
            // Writes the wheel's date back as the end date; updateRepeatEndDate turns it into null
            // when the end date is optional and switched off.
            updateRepeatEndDate(endDatePicker.getCurrentDate());

            for (RecurringOption option : recurringOptions) {
                if (option.isCustomDailyType()) {
                    customDailyRecurring = true;
                    break;
                }
            }

            // The repeat wheel is filled only for non-custom series; custom daily uses the day
            // chips instead.
            if (!customDailyRecurring) {
                repeatPicker.setOptions(recurringOptions,
                        getRideSchedule() == null ? null : recurringSeriesType,
                        getRideSchedule() != null ? getRideSchedule().getStartTime() : null);
            }
            setRideScheduleRepeatButtonsContainerVisibility(VISIBLE);
        } else {
            setRideScheduleRepeatButtonsContainerVisibility(GONE);
            repeatContent.setVisibility(GONE);
            repeatPicker.setOptions(Collections.emptyList(), null, null);
        }

        // Setting both the initial and selected timestamp puts the picker back on the rider's
        // earlier start time.
        if (getRideSchedule().getStartTime() != null) {
            schedulePicker.setInitialTimestamp(getRideSchedule().getStartTime().getTime());
            schedulePicker.setSelectedTimestamp(getRideSchedule().getStartTime().getTime());
        }
        // Re-reads the picker's schedule so the title, the repeat row and the stored times match
        // the restored selection.
        onScheduleChanged(schedulePicker.getRideSchedule());

        if (callback != null) {
            callback.call(Boolean.TRUE);
        }
        logger.debug("Prescheduling: scheduler is ready");
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setTimetableAnalytics(@Nullable SchedulerOpenAnalyticsLog.TimetableAnalytics analyticsType) {
        this.timetableAnalytics = analyticsType;
    }

    /**
     * Non-animated open with analytics; when the section is already the displayed one, no opened
     * event is logged.
     */
    public void selectSection(int index) {
        selectSectionAnimated(index, false);
    }

    public void selectSectionAnimated(int index, boolean animate) {
        applySection(index, animate, true);
    }

    private void onSetTimeClicked(View v) {
        showStartDatePicker();
    }

    private boolean isOnDemandBlocked() {
        return featureToggleRepository.shouldBlockOnDemandBooking();
    }

    /**
     * Screen-reader path to a start time: a date dialog, then a time dialog, then onTimeChanged.
     * The dialog opens on the stored start date or today.
     */
    private void showStartDatePicker() {
        RideSchedule rideSchedule = getRideSchedule();
        Date oldDate = rideSchedule.getStartTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime( oldDate != null ? oldDate : new Date() );
        int year = calendar.get( Calendar.YEAR );
        int month = calendar.get( Calendar.MONTH );
        int day = calendar.get( Calendar.DAY_OF_MONTH );

        int styleId = R.style.AppDialogStyle;
        DatePickerDialog dialog = new DatePickerDialog( getContext(), styleId, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set( year, month, dayOfMonth );
                Date date = calendar.getTime();
                showStartTimePicker( date );
            }
        }, year, month, day);

        // The minimum is one day before the first available date; for a first available date of
        // day 10 at 09:00 the dialog minimum is day 9 at 09:00. The maximum is the picker's last
        // available day.
        calendar.setTime( schedulePicker.getFirstAvailableDate() );
        calendar.add( Calendar.DAY_OF_MONTH, -1 );
        long minDate = calendar.getTimeInMillis();
        Date maxDate = schedulePicker.getLastAvailableDay();

        dialog.getDatePicker().setMinDate( minDate );
        dialog.getDatePicker().setMaxDate( maxDate.getTime() );
        dialog.show();
    }

    /**
     * Opens at the stored start time, or the current time when none is stored, in the device's 12
     * or 24 hour format.
     */
    private void showStartTimePicker( Date date ) {
        RideSchedule rideSchedule = getRideSchedule();
        Date startTime = rideSchedule.getStartTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime( startTime != null ? startTime : new Date() );
        int hour = calendar.get( Calendar.HOUR_OF_DAY );
        int minute = calendar.get( Calendar.MINUTE );

        boolean is24HourFormat = DateFormat.is24HourFormat(ViaRiderApplication.getInstance());

        TimePickerDialog timePickerDialog = new TimePickerDialog( getContext(), R.style.AppDialogStyle, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // Combines the chosen date with the chosen hour and minute and zeroes seconds and
                // milliseconds, so picking 14:30 yields that day at 14:30:00.000.
                calendar.setTime( date );
                calendar.set( Calendar.HOUR_OF_DAY, hour );
                calendar.set( Calendar.MINUTE, minute );
                calendar.set( Calendar.SECOND, 0 );
                calendar.set( Calendar.MILLISECOND, 0 );

                long time = calendar.getTime().getTime();
                onTimeChanged( time );
            }
        }, hour, minute, is24HourFormat);
        timePickerDialog.show();
    }

    /**
     * The picker receives the raw time, then the schedule is read back from the picker, so the
     * stored schedule follows the slot the picker holds rather than the raw time.
     */
    public void onTimeChanged( long time ) {
        schedulePicker.setSelectedTimestamp( time );

        onScheduleChanged( schedulePicker.getRideSchedule() );
    }

    /**
     * Passing false as isVisible opens or toggles a section, and true collapses it, so each valid
     * index acts on its own section and collapses the other two. Example: index 1 collapses start
     * time and end date and toggles the recurring content. displayedSection is updated only after
     * the section updates, so their analytics compare with the previous section. An unknown index
     * changes no section but is still stored and reported.
     */
    public void applySection(int index, boolean animate, boolean trackAnalyticsEvents) {
        final String timeslotMethod = getSelectedTimeslotMethod();
        if (index == SECTION_START_DATE_TIME ) {
            updateStartTimeSection(index, timeslotMethod, false, animate, trackAnalyticsEvents);
            updateRecurringSection(index, timeslotMethod, true);
            updateRepeatEndSection(index, timeslotMethod, true, animate);
        } else if (index == SECTION_RECURRING) {
            updateStartTimeSection(index, timeslotMethod, true, animate, trackAnalyticsEvents);
            updateRecurringSection(index, timeslotMethod, false);
            updateRepeatEndSection(index, timeslotMethod, true, animate);
        } else if (index == SECTION_END_DATE) {
            updateStartTimeSection(index, timeslotMethod, true, animate, trackAnalyticsEvents);
            updateRecurringSection(index, timeslotMethod, true);
            updateRepeatEndSection(index, timeslotMethod, false, animate);
        }
        this.displayedSection = index;
        if (scheduleFlipperListener != null) scheduleFlipperListener.onSectionChanged(displayedSection);
        notifyHeightChanged();
    }

    /**
     * VISIBLE becomes GONE; GONE and INVISIBLE both become VISIBLE.
     */
    private int toggledVisibility(View view) {
        return view.getVisibility() == VISIBLE ? GONE : VISIBLE;
    }

    private void setOppositeVisibility(View view) {
        view.setVisibility(toggledVisibility(view));
    }

    private void setOppositeCheckState(CheckableImageView checkableImageView) {
        checkableImageView.setChecked(!checkableImageView.isChecked());
    }

    /**
     * The end-date header is clickable only while a recurring end date is enabled; otherwise its
     * listener is removed.
     */
    private void setEndRecurringLayoutOnClickListener(boolean isRecurring) {
        repeatEndTitleContainer.setOnClickListener((isRecurring) ? this : null);
        repeatEndTitleContainer.setClickable(isRecurring);
    }

    /**
     * The listener is detached while the switch is set in code, so onEndRecurringToggled runs only
     * for rider taps. Without optional end dates the switch is left untouched.
     */
    private void setEndRecurringToggleSwitchState(boolean isEnabled) {
        if(allowEmptyEndDate) {
            clearEndToggleListener();
            endRecurringToggle.setChecked(isEnabled);
            setEndRecurringLayoutOnClickListener(isEnabled);
            setupEndRecurringToggle();
        }
    }

    private void setRecurringLayoutOnClickListener(boolean isRecurring) {
        repeatButtonsContainer.setOnClickListener(isRecurring ? this : null);
        repeatButtonsContainer.setClickable(isRecurring);
    }

    /**
     * Same detach and reattach as the end switch, so setting the state in code does not open
     * sections or reset the schedule.
     */
    private void setRecurringToggleSwitchState(boolean isEnabled) {
        clearRecurringToggleListener();
        recurringToggle.setChecked(isEnabled);
        setRecurringLayoutOnClickListener(isEnabled);
        setupRecurringToggle();
    }

    /**
     * The end-date title shows only for a real repeat type other than OT while the recurring
     * switch is on.
     */
    private void setRepeatEndTitleVisible(@Nullable RecurringOption recurringOption) {
        RecurringType recurringType = recurringOption != null ? recurringOption.getType() : null;
        int visibility = (recurringType != null) &&
                !RecurringType.OT.equals(recurringType) &&
                recurringToggle.isChecked() ? VISIBLE : GONE;

        repeatEndTitleContainer.setVisibility(visibility);
    }

    /**
     * The schedule lives in the repository singleton, so any other holder of that repository sees
     * each replacement, including null.
     */
    private void setRideSchedule(RideSchedule rideSchedule) {
        if(rideScheduleRepository == null) {
            rideScheduleRepository = RideScheduleRepository.getInstance();
        }

        rideScheduleRepository.save(rideSchedule);
    }

    /**
     * Nullable, yet most handlers dereference it directly; they rely on a load having stored a
     * schedule first.
     */
    @Nullable
    public RideSchedule getRideSchedule() {
        if(rideScheduleRepository == null) {
            rideScheduleRepository = RideScheduleRepository.getInstance();
        }

        return rideScheduleRepository.getRideSchedule();
    }

    /**
     * With the recurring switch off the stored type is always OT, whatever type is passed.
     */
    private void setRideScheduleRecurringSeriesType(RecurringType recurringSeriesType) {
        RideSchedule rideSchedule = getRideSchedule();
        if(rideSchedule != null) {
            if(recurringToggle.isChecked()) {
                rideSchedule.setRecurringSeriesType(recurringSeriesType);
            } else {
                rideSchedule.setRecurringSeriesType(RecurringType.OT);
            }
        }
    }

    /**
     * The observer is called before the change and only when the visibility actually differs, to
     * avoid needless height updates.
     */
    private void setRideScheduleRepeatButtonsContainerVisibility(int visibility) {
        if(repeatButtonsContainer.getVisibility() != visibility && heightChangeObserver != null ) {
            heightChangeObserver.onChanged(null);
        }

        repeatButtonsContainer.setVisibility(visibility);
    }



    /**
     * isVisible true collapses the start-time picker. With trackAnalyticsEvents false nothing is
     * expanded or collapsed and only the accessibility label is refreshed, which is how selectTab
     * keeps the current layout. An animated open toggles, so a second tap on the summary closes
     * the picker again.
     */
    private void updateStartTimeSection(int index, String timeslotMethod, boolean isVisible, boolean animate, boolean trackAnalyticsEvents) {
        if(trackAnalyticsEvents) {
            if (isVisible) {
                scheduleContainer.setVisibility(GONE);
                startTimeSelector.setChecked(false);
            } else {
                if (animate) {
                    setOppositeVisibility(scheduleContainer);
                    setOppositeCheckState(startTimeSelector);
                } else {
                    scheduleContainer.setVisibility(VISIBLE);
                    updateAccessibilityTimeVisibility();
                    startTimeSelector.setChecked(true);
                }
                trackSectionOpened(index, timeslotMethod, scheduleContainer);
            }
        }
        setAccessibilityToggleLabel(scheduleContainer.getVisibility() == View.GONE, summaryButtonsContainer);
    }

    private void updateAccessibilityTimeVisibility() {
        // The typed-time button appears only while a screen reader is on, giving a dialog
        // alternative to the wheel.
        accessibilitySetTime.setVisibility(AccessibilityUtils.isVoiceOverEnabled() ? VISIBLE : GONE);
    }

    /**
     * Exactly one end-date control shows: the switch when the end date is optional, the selector
     * otherwise.
     */
    private void updateEndRecurringToggleVisibility() {
        endRecurringToggle.setVisibility(allowEmptyEndDate ? VISIBLE : GONE);
        endRecurringSelector.setVisibility(allowEmptyEndDate ? GONE : VISIBLE);
    }

    /**
     * Callback for tab-driven loads; the picker is redrawn only after a successful load.
     */
    private void onInitFinished(Boolean success) {
        if (Boolean.TRUE.equals(success)) {
            refreshPicker();
        }
    }

    /**
     * On animated changes the end-date wheel is first moved back to the stored end date. Opening
     * toggles the end-date picker only when an end date is required or switched on; with an
     * optional end date switched off, the header loses its custom click action.
     */
    private void updateRepeatEndSection(int index, String timeslotMethod, boolean isVisible, boolean animate) {
        if (animate && getRideSchedule() != null && getRideSchedule().getRecurringEndDate() != null) {
            int itemPosition = endDatePicker.getItemPosition(getRideSchedule().getRecurringEndDate());
            if (itemPosition != -1) {
                endDatePicker.setSelectedItemPosition(itemPosition);
            }
        }

        if (isVisible) {
            repeatEndContainer.setVisibility(GONE);
            endRecurringSelector.setChecked(false);
        } else {
            if (!allowEmptyEndDate || endRecurringToggle.isChecked()) {
                setOppositeVisibility(repeatEndContainer);
                setOppositeCheckState(endRecurringSelector);
                trackSectionOpened(index, timeslotMethod, repeatEndContainer);
            }
        }

        if (allowEmptyEndDate && !endRecurringToggle.isChecked()) {
            repeatEndTitleContainer.setAccessibilityDelegate(null);
        } else {
            setAccessibilityToggleLabel(repeatEndContainer.getVisibility() == View.GONE, repeatEndTitleContainer);
        }
    }

    /**
     * Replaces the view's delegate so TalkBack announces the click as expand or collapse. The
     * label is fixed when this runs, so it must be called again after each visibility change.
     */
    private void setAccessibilityToggleLabel(boolean isCollapsed, View view) {
        String label = getContext().getString(isCollapsed ? R.string.talkback_expand : R.string.talkback_collapse);
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, label));
            }
        });
    }

    /**
     * Opening toggles the day chips when the series is custom daily and the repeat wheel
     * otherwise, but only while the recurring switch is on. The opened event fires when either
     * view is now visible and this is a different section.
     */
    private void updateRecurringSection(int index, String timeslotMethod, boolean isVisible) {
        if (isVisible) {
            repeatContent.setVisibility(GONE);
            recurringDaysLayout.setVisibility(GONE);
        } else {
            if (recurringToggle.isChecked()) {
                if(customDailyRecurring) {
                    repeatContent.setVisibility(GONE);
                    setOppositeVisibility(recurringDaysLayout);
                } else {
                    setOppositeVisibility(repeatContent);
                    recurringDaysLayout.setVisibility(GONE);
                }
                if (repeatContent.getVisibility() == VISIBLE || recurringDaysLayout.getVisibility() == VISIBLE) {
                    if (getDisplayedSection() != index) {

                        AnalyticsTracker.getInstance().trackAnalyticsLog(
                                new RecurringSectionOpenedAnalyticsLog(timeslotMethod)
                        );
                    }
                }
            }
        }
        if(recurringToggle.isChecked()) {
            setAccessibilityToggleLabel(repeatContent.getVisibility() == View.GONE, repeatButtonsContainer);
        } else {
            repeatButtonsContainer.setAccessibilityDelegate(null);
        }
    }

    /**
     * Titles a non-custom recurring ride with the option title in lower case, or the generic ride
     * word when no option is given; custom daily and switch-off cases use the plain recurring
     * title.
     */
    private void updateRecurringTitle(@Nullable RecurringOption recurringOption) {
        if (recurringToggle.isChecked()) {
            if(customDailyRecurring) {
                recurringTitle.setText(getContext().getString(R.string.scheduler_title_recurring_ride));
            }
            else {
                recurringTitle.setText(getContext().getString(
                        R.string.scheduler_title_recurring,
                        recurringOption == null ? getContext().getString(R.string.ride) : recurringOption.getTitle().toLowerCase())
                );
            }
        } else {
            recurringTitle.setText(getContext().getString(R.string.scheduler_title_recurring_ride));
        }
    }

    /**
     * Stores the end date and sets the subtitle. With an optional end date switched off any date
     * is dropped, so passing a date there stores null and shows the "never ending" text.
     */
    private void updateRepeatEndDate(Date date) {
        if(allowEmptyEndDate && !endRecurringToggle.isChecked() && date != null) {
            date = null;
        }

        RideSchedule rideSchedule = getRideSchedule();
        if(rideSchedule != null) {
            rideSchedule.setRecurringEndDate(date);
        }

        if (date != null) {
            String dateStr;
            dateStr = DateUtils2.formatDate(date);

            repeatEndText.setText(getContext().getString(R.string.scheduler_title_repeat_end_subtitle_patten, StyledTextUtils.style(dateStr)));
        } else {
            repeatEndText.setText(getContext().getString(R.string.scheduler_title_repeat_end_subtitle_never_ending));
        }
    }

    public int getDisplayedSection() {
        return displayedSection;
    }

    /**
     * All three flags collapse, so no section opens and no opened events fire despite the
     * analytics flag.
     */
    private void resetSections() {
        updateStartTimeSection(SECTION_START_DATE_TIME, null, true, false, true);
        updateRecurringSection(SECTION_RECURRING, null, true);
        updateRepeatEndSection(SECTION_END_DATE, null, true, false);
    }

    /**
     * Clears day chips and turns both switches off without firing their handlers; the end switch
     * is changed only when optional end dates are allowed.
     */
    private void resetRecurring() {
        recurringDaysLayout.clearSelection();
        setRecurringToggleSwitchState(false);

        if(allowEmptyEndDate) {
            setEndRecurringToggleSwitchState(false);
        }
    }

    /**
     * Called before a fresh load and on detach; the end-date wheel is reset as well.
     */
    public void resetPickers() {
        resetRecurring();

        if(endDatePicker != null) {
            endDatePicker.reset();
        }
    }

    public void refreshPicker() {
        schedulePicker.refresh();
    }

    /**
     * Logs the schedule-section event only when the view ended up visible and the index differs
     * from the displayed section, so toggling a section shut or reopening it logs nothing.
     */
    private void trackSectionOpened(int index, String timeslotMethod, View view) {
        if (view.getVisibility() == VISIBLE) {
            if (getDisplayedSection() != index)  {

                AnalyticsTracker.getInstance().trackAnalyticsLog(
                        new ScheduleSectionOpenedAnalyticsLog(timeslotMethod)
                );
            }
        }
    }

    /**
     * Sends the origin and any pending timetable details, then clears the details so they are not
     * sent twice.
     */
    private void trackTimetableOpened() {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new SchedulerOpenAnalyticsLog(getContext(), origin, timetableAnalytics));
        timetableAnalytics = null;
    }

    /**
     * MEDIAN slots are shifted by half their duration in milliseconds: 900 s gives 450000 ms, and
     * integer division makes 901 s give the same value. Other format types get 0.
     */
    private long getTimeslotOffset(@NonNull PrescheduledTimeslotsResponse response) {
        long timeSlotsOffset = 0;
        if (TimeslotFormatType.MEDIAN.equals(response.getTimeslotFormatType())) {
            timeSlotsOffset = response.getTimeslotDurationSec().longValue() / 2L * 1000L;
        }

        return timeSlotsOffset;
    }

    /**
     * The view is made visible before the base show, and header refresh requests from it come back
     * through onHeaderRefreshRequested.
     */
    public void showScheduler(boolean showRecentTrip, boolean allowPaymentFlow, boolean in24Hour) {
        setVisibility(View.VISIBLE);
        super.show(showRecentTrip, this::onHeaderRefreshRequested, allowPaymentFlow, in24Hour);
    }

    private void onHeaderRefreshRequested(Boolean refresh) {
        updateHeaderAndNotify();
    }

    private void updateHeaderAndNotify() {
        updateHeader();
        notifyHeightChanged();
    }

    /**
     * Re-applies the end wheel's current date as if the rider had chosen it, then optionally
     * returns to the start-time section.
     */
    public void confirmDateChange(boolean resetSections) {
        onDaySelected(endDatePicker, endDatePicker.getCurrentItemPosition(), endDatePicker.getCurrentTimeText(), endDatePicker.getCurrentDate());

        if (resetSections) {
            selectSection(SECTION_START_DATE_TIME);
        }
    }

    private void setupRecurringToggle() {
        recurringToggle.setOnCheckedChangeListener(this::onRecurringToggled);
    }

    private void clearRecurringToggleListener() {
        recurringToggle.setOnCheckedChangeListener(null);
    }

    private void setupEndRecurringToggle() {
        endRecurringToggle.setOnCheckedChangeListener(this::onEndRecurringToggled);
    }

    private void clearEndToggleListener() {
        endRecurringToggle.setOnCheckedChangeListener(null);
    }

    /**
     * Switching on with custom daily series selects the chip for the start day and treats the
     * choice as daily, then opens the recurring section. Switching off clears the days, collapses
     * everything and resets the recurring controls. In both cases the option, null when off, is
     * then applied, where null means OT.
     */
    private void onRecurringToggled( CompoundButton buttonView, boolean isChecked ) {
        RecurringOption selRepOption = repeatPicker.getSelectedItem();
        RideSchedule rideSchedule = getRideSchedule();
        if(isChecked)  {
            if(customDailyRecurring && rideSchedule != null && rideSchedule.getStartTime() != null) {
                recurringDaysLayout.selectDayOf(rideSchedule.getStartTime());
                selRepOption = new RecurringOption(RecurringType.D, null, null);
            }
            selectSection(SECTION_RECURRING);
        } else {
            selRepOption = null;
            if(rideSchedule != null) {
                rideSchedule.setRecurringDays( null );
            }
            resetSections();
            resetRecurring();
        }

        onRepeatOptionSelected(selRepOption);
        notifyHeightChanged();
        setRecurringLayoutOnClickListener(isChecked);
    }

    private void notifyHeightChanged() {
        if( heightChangeObserver != null ) {
            heightChangeObserver.onChanged( null );
        }
    }

    /**
     * Switching on sets the end date to the last available slot before opening the end section;
     * since the switch is already checked, updateRepeatEndDate keeps that date. Switching off
     * collapses the sections and stores no end date.
     */
    private void onEndRecurringToggled( CompoundButton buttonView, boolean isChecked ) {
        if (isChecked) {
            updateRepeatEndDate(schedulePicker.getLastAvailableTimeSlot());
            selectSectionAnimated(SECTION_END_DATE, true);
        } else {
            resetSections();
            setEndRecurringToggleSwitchState(false);
            updateRepeatEndDate(null);
        }
        notifyHeightChanged();
        setEndRecurringLayoutOnClickListener(isChecked);
    }

    /**
     * Stores the chip selection as given by the layout, with no further checks.
     */
    private void onRecurringDaysSelected( List selectedDays) {
        getRideSchedule().setRecurringDays(selectedDays);
    }

    /**
     * Stops a pending timestamp conversion so its initPicker cannot run after a new load starts,
     * then releases the picker.
     */
    private void disposeScheduler() {
        if( scheduleDisposable != null ) {
            logger.debug("Prescheduling: dispose scheduler");
            scheduleDisposable.dispose();
        }
        if( schedulePicker != null ) {
            schedulePicker.release();
        }
    }

    @Override
    public void onClick( final View v ) {
        // Header taps open their section with animation; the repeat button instead opens the
        // recurring section without animation after restoring the wheel.
        switch (v.getId()) {
            case R.id.rlPreschedulingEndingBtn:
            case R.id.rlPreschedulingRepeatEndTitleContainer:
                selectSectionAnimated(SECTION_END_DATE, true);
                break;
            case R.id.rlPreschedulingRepeatButtonsContainer:
                selectSectionAnimated(SECTION_RECURRING, true);
                break;
            case R.id.rlPreschedulingRepeatBtn:
                RideSchedule rideSchedule = getRideSchedule();
                if(rideSchedule != null && rideSchedule.getRecurringEndDate() != null) {
                    // Initialize repeat picker to previously selected value, if any.
                    repeatPicker.setSelectedItem(rideSchedule.getRecurringSeriesType());
                }
                selectSection(SECTION_RECURRING);
                break;
            case R.id.rlPreschedulingSummaryButtonsContainer:
                selectSectionAnimated(SECTION_START_DATE_TIME, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears recurring choices and stops any pending load when the view leaves the window.
        resetPickers();
        disposeScheduler();
    }

    /**
     * Wires the child views once. The repeat-row and end-header click listeners are later set or
     * cleared by the toggle state helpers; the text size follows the device's 24-hour setting.
     */
    private void setupListeners() {
        recurringDaysLayout.setOnDaysSelectedListener(selectedDays -> {
            onRecurringDaysSelected(selectedDays);
        });

        setupRecurringToggle();
        if (DateFormat.is24HourFormat(getContext())) {
            schedulePicker.setTextSize(getResources().getDimensionPixelSize(R.dimen.expense_code_suggestions_text_size));
        } else {
            schedulePicker.setTextSize(getResources().getDimensionPixelSize(R.dimen.scheduler_text_size));
        }
        summaryButtonsContainer.setOnClickListener(this);
        repeatEndTitleContainer.setOnClickListener(this);
        repeatPicker.setRepeatOptionSelectionListener( this::onRepeatOptionChosen );

        endDatePicker.setOnDaySelectedListener( this::onEndDateSelected );

        setupTabListener();
        accessibilitySetTime.setOnClickListener( this::onSetTimeClicked );
        updateAccessibilityTimeVisibility();
    }

    /**
     * A rider's tab choice reloads that method's timeslots with a fresh schedule, logs the method
     * and saves it as the selected method in the repository.
     */
    private void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                selectTab( position, true );

                AnalyticsTracker.getInstance().trackAnalyticsLog(
                        new TimeslotMethodSelectedAnalyticsLog((String) tab.getTag())
                );

                PreschedulingTimeslotsRepository.getInstance().setSelectedTimeslotMethod(getSelectedTimeslotMethod());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // no op
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // no op
            }
        });
    }

    /**
     * With loadData the tab's timeslots are loaded with a null schedule, so a new schedule is
     * started, the opened event is tracked and the picker is refreshed on success. In every case
     * the colours are reapplied, the subtitle updated and the start-time section shown without
     * changing visibility or logging.
     */
    private void selectTab( int position, boolean loadData ) {
        int selectedTabColor = ContextCompat.getColor(getContext(), R.color.black);
        int unselectedTabColor = ContextCompat.getColor(getContext(), R.color.mid_text);

        if( loadData ) {
            String tag = ObjectUtils.resolveOrNull( () -> getTabTag( position ) );
            PrescheduledTimeslotsResponse response =
                    PreschedulingTimeslotsRepository.getInstance().getTimeslotsFor(tag);
            setTimeslotsResponse( response, null,
                    !isOnDemandBlocked(), true, this::onInitFinished );

            tabColorListener.onTabDataLoaded( tag, response );
        }

        tabLayout.setSelectedTabIndicatorColor(selectedTabColor);
        tabLayout.setTabTextColors(unselectedTabColor, selectedTabColor);

        tabColorListener.setTabColor( R.drawable.btn_book_ride );

        updateScheduleSubtitle();

        applySection(SECTION_START_DATE_TIME, false, false);
    }

    private String getTabTag( int position ) {
        return (String) tabLayout.getTabAt( position ).getTag();
    }

    /**
     * Only the arrival and departure tags change the subtitle; an empty or other tag leaves the
     * previous text.
     */
    private void updateScheduleSubtitle() {
        String selectedTimeslotMethod = getSelectedTimeslotMethod();
        if (!TextUtils.isEmpty(selectedTimeslotMethod)) {
            if ("arrival".equals(selectedTimeslotMethod)) {
                scheduleSubtitle.setText(getContext().getString(R.string.scheduler_arrive_by_subtitle));
            } else if ("departure".equals(selectedTimeslotMethod)) {
                scheduleSubtitle.setText(getContext().getString(R.string.scheduler_depart_at_subtitle));
            }
        }
    }

    /**
     * Ignored for custom daily series or while this view is not visible. Choosing OT sets the end
     * date to the last available slot.
     */
    private void onRepeatOptionChosen(RecurringOption option) {
        if (!customDailyRecurring && getVisibility() == View.VISIBLE) {
            setRepeatEndTitleVisible(option);
            setRideScheduleRecurringSeriesType(option.getType());
            updateRecurringTitle(option);

            if(option.getType() == RecurringType.OT) {
                getRideSchedule().setRecurringEndDate(schedulePicker.getLastAvailableTimeSlot());
            }
        }
    }

    /**
     * The chosen day is converted by the picker's toTimeslotDate before storing, and only while
     * this view is visible.
     */
    private void onEndDateSelected(WheelDayPicker picker, int index, String text, Date date) {
        if (getVisibility() == View.VISIBLE) {
            updateRepeatEndDate(schedulePicker.toTimeslotDate(date));
        }
    }

    @Override
    public BookingFlowTrackingStep getStep() {
        return BookingFlowTrackingStep.SCHEDULE;
    }

    /**
     * Shows either the content or the loading animation, starting or cancelling its playback, then
     * reports the height change.
     */
    @Override
    public void setLoading(boolean isLoading) {
        int contentVisibility = isLoading ? GONE : VISIBLE;
        int loadingVisibility = isLoading ? VISIBLE : GONE;

        mainScrollView.setVisibility(contentVisibility);
        tabLayout.setVisibility(contentVisibility);
        ctaBottomLine.setVisibility(contentVisibility);

        LottieAnimationView loadingAnimation = findViewById(R.id.lavLottieLoadingProgress);
        loadingAnimation.setVisibility(loadingVisibility);
        if (isLoading) {
            loadingAnimation.playAnimation();
        }
        else {
            loadingAnimation.cancelAnimation();
        }
        notifyHeightChanged();
    }


    @Override
    public BookingFlowTrackingHeaderView getFlowTrackingHeader() {
        return findViewById(R.id.flowTrackingHeader);
    }

    @Override
    public void setInitialHeaderTexts( boolean showMultiPickupHeaderTexts ) {
        updateHeader();
    }

    /**
     * A null option means OT. Stores the type, honouring the recurring switch, gives it to the
     * picker, retitles, and sets the end date, which is the last available slot for OT and the end
     * wheel's current date otherwise. The index and text passed to onDaySelected are not used
     * there.
     */
    @Override
    public void onRepeatOptionSelected(@Nullable RecurringOption recurringOption) {
        logger.verbose( "onRepeatOptionSelected called ");
        RecurringType recurringType = recurringOption == null ? RecurringType.OT : recurringOption.getType();

        setRideScheduleRecurringSeriesType(recurringType);
        schedulePicker.setRecurringType(recurringType);
        updateRecurringTitle(recurringOption);
        onDaySelected(endDatePicker, -1, "", RecurringType.OT.equals(recurringType) ? schedulePicker.getLastAvailableTimeSlot() : endDatePicker.getCurrentDate());
        setRepeatEndTitleVisible(recurringOption);
    }

    @Override
    public void onDaySelected(WheelDayPicker picker, int index, String text, Date date) {
        updateRepeatEndDate(schedulePicker.toTimeslotDate(date));
    }

    /**
     * Copies the picker's selection into the shared schedule and retitles. A null schedule, or a
     * start time DateUtils2.isAfter reports as already passed, is treated as "Now": the times are
     * cleared, the repeat type becomes OT and the repeat row is hidden. Otherwise the title shows
     * only the time for a start today, and date plus time for a later day.
     */
    @Override
    public void onScheduleChanged( @Nullable RideSchedule rideSchedule ) {
        logger.debug("Prescheduling: Schedule time changed: " + rideSchedule);
        boolean unknownTimeslotSelected =  rideSchedule == null ||
                DateUtils2.isAfter(new Date(), rideSchedule.getStartTime());

        if (unknownTimeslotSelected) {
            getRideSchedule().setStartTime(null);
            getRideSchedule().setEndTime(null);
            getRideSchedule().setFormattedTime(null);

            scheduleTitle.setText(R.string.scheduler_now);
            onRepeatOptionSelected(repeatPicker.getOption(RecurringType.OT));
            setRideScheduleRepeatButtonsContainerVisibility(GONE);
        } else {
            getRideSchedule().setStartTime(rideSchedule.getStartTime());
            getRideSchedule().setEndTime(rideSchedule.getEndTime());
            getRideSchedule().setFormattedTime(rideSchedule.getFormattedTime());

            Date startTime = rideSchedule.getStartTime();
            String startTimeFormatted;
            if (DateUtils2.isSameDay(LocalDate.now().toDate(), startTime)) {
                startTimeFormatted = DateUtils2.formatTime(startTime);
            } else {
                startTimeFormatted = DateUtils2.getPrescheduledDateTimeFormatter().format(startTime);
                logger.debug(String.format("getPrescheduledDateTimeFormatter: startTime %s, startTimeFormatted %s", startTime, startTimeFormatted));
            }

            scheduleTitle.setText(startTimeFormatted);
            // Custom daily series only follow the start day on the chips; other series re-apply
            // the wheel choice and show the repeat row.
            if(customDailyRecurring) {
                recurringDaysLayout.selectDayOf(rideSchedule.getStartTime());
            } else if(recurringOptions != null && !recurringOptions.isEmpty()) {
                applySelectedRepeat();
                setRideScheduleRepeatButtonsContainerVisibility(VISIBLE);
            }
        }
    }

    /**
     * Applies the wheel's current option to the schedule; custom daily series are left as they
     * are.
     */
    public void applySelectedRepeat() {
        if( !customDailyRecurring ) {
            onRepeatOptionSelected(repeatPicker.getSelectedItem());
        }
    }

    /**
     * Selects the tab at the position, when there is one, without loading its method's timeslots (which would start a
     * new ride schedule): the caller loads them, keeping the rider's schedule.
     */
    public void setSelectedTab(int position) {
        // No tab at the position means nothing happens; the listener is re-registered after
        // select().
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            tabLayout.clearOnTabSelectedListeners();
            tab.select();
            setupTabListener();
        }
    }

    /**
     * Returns "" when no tab is selected, because position -1 finds no tab.
     */
    public String getSelectedTimeslotMethod() {
        int pos = tabLayout.getSelectedTabPosition();
        TabLayout.Tab tab = tabLayout.getTabAt(pos);

        return tab != null ? (String) tab.getTag() : "";
    }

    /**
     * Falls back to the first supported method, then looks for its tab. A copy of the given
     * schedule is loaded so later edits do not touch the caller's object; the tab is selected only
     * in the load callback with the listener removed, so selecting does not load again, and the
     * listener is added back afterwards. The callback also runs after a failed conversion. With no
     * matching tab, nothing happens.
     */
    public void restoreSelection(RideSchedule rideSchedule, String selectedMethod, List<String> supportedTimeslots) {
        if (TextUtils.isEmpty(selectedMethod) && !ListUtils.isEmpty(supportedTimeslots)) {
            selectedMethod = supportedTimeslots.get(0);
        }

        if (!TextUtils.isEmpty(selectedMethod)) {
            int tabCount = tabLayout.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                String tabTag = tab != null ? (String) tab.getTag() : "";
                if (selectedMethod.equals(tabTag)) {
                    RideSchedule rideScheduleClone = rideSchedule != null ? rideSchedule.clone() : rideSchedule;
                    PrescheduledTimeslotsResponse response = (PrescheduledTimeslotsResponse)
                            PreschedulingTimeslotsRepository.getInstance().getResponses().get(tabTag);

                    if (response != null) {
                        setRideSchedule(rideScheduleClone);
                        tabLayout.clearOnTabSelectedListeners();

                        setTimeslotsResponse(response, rideScheduleClone, !isOnDemandBlocked(), false, new ActionCallback<Boolean>() {
                                @Override
                                public void call(@Nullable Boolean data) {
                                    tab.select();
                                    int position = tabLayout.getSelectedTabPosition();
                                    selectTab(position, false);
                                    setupTabListener();
                                }
                            });
                    }

                    // Reported even when no stored response exists for the tag, in which case
                    // response is null.
                    tabColorListener.onTabDataLoaded(selectedMethod, response);
                    break;
                }
            }
        }
    }

    public void onDisplayedChildChanged(int displayedChild) {
        logger.debug("Proposal Drawer: confirmScheduleChange, displayedChild = " + displayedChild);
        // The recurring child re-applies the repeat wheel and the end-date child re-applies the
        // end wheel without collapsing sections; any other child does nothing.
        if (displayedChild == SECTION_RECURRING) {
            applyRepeatChange();
        } else if (displayedChild == SECTION_END_DATE) {
            confirmDateChange(false);
        }
    }

    public void applyRepeatChange() {
        applySelectedRepeat();
    }

    /**
     * Not read-only: navigateTo and markPending update the shared tracker state on every call. The
     * back button dispatches to the state machine when it is enabled and posts a back event on the
     * event bus otherwise, and the unrestricted flag is recalculated each time the header shows.
     */
    public void updateHeader() {
        String activeTagName = getStep().name();
        TrackingFlowState flowState = BookingFlowTracker.getOrCreate();
        boolean canPop = flowState.navigateTo(activeTagName);
        boolean finallyRedirected = flowState.markPending(activeTagName);
        // The header is shown only when the tracker shows this step or the step was marked
        // pending. Ride selection is restricted unless prescheduling rides are allowed and
        // on-demand booking is not blocked.
        boolean isEnabled = canPop && flowTrackingHeader.shouldShowTracker();
        boolean hasTouchableHeader = isEnabled || finallyRedirected;

        if (hasTouchableHeader) {
            if (isEnabled) {
                flowTrackingHeader.showStep(activeTagName);
            } else {
                flowTrackingHeader.resetHeader();
            }

            flowTrackingHeader.setTitleText(getContext().getString(BookingFlowTrackingStep.SCHEDULE.getTitleId()));

            View.OnClickListener backCommand;
            if (AppRepositories.getInstance().getBookingManager().isStateMachineEnabled()) {
                backCommand = view -> AppStateMachine.getInstance().dispatch(new Event.Builder(FlowTrackerPreviousStepEvent.class));
            } else {
                backCommand = view -> ViaRiderApplication.getInstance().getEventBus().post(new NavigateBackEvent(false));
            }

            flowTrackingHeader.updateBackButton(backCommand, activeTagName, finallyRedirected);
            boolean allowNonPrescheduledRide = featureToggleRepository.allowPreschedulingRides() &&
                    !featureToggleRepository.shouldBlockOnDemandBooking();

            BookingFlowTracker.getOrCreate().setUnrestricted(allowNonPrescheduledRide);
        }

        // Hidden entirely when the tracker neither shows this step nor marked it pending.
        flowTrackingHeader.setVisibility(hasTouchableHeader ? VISIBLE : GONE);
    }

    public void setOnTabColorChanged(TabColorListener listener) {
        tabColorListener = listener;
    }

    /**
     * Replaces any earlier observer; with none set, height notifications are skipped.
     */
    public void setOnViewHeightChangeObserver(Observer<Void> heightChangeObserver) {
        this.heightChangeObserver = heightChangeObserver;
    }

    public void setScheduleFlipperListener(ScheduleFlipperListener scheduleFlipperListener) {
        this.scheduleFlipperListener = scheduleFlipperListener;
    }
}
