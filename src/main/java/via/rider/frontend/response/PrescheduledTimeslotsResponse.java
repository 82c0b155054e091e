/*
 * Describes the prescheduling timeslots on offer. It holds each slot's opening timestamp, one
 * shared slot duration in seconds, a TimeslotFormatType, a timeslot method, the recurring series
 * options, operating days, four selector texts and two flags. Jackson fills all twelve fields
 * through the annotated constructor, and every getter repeats its key, so serialization mirrors
 * the input. Slot end times are not stored; they follow from an opening value plus the duration.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.infra.frontend.response.BaseResponse;

public class PrescheduledTimeslotsResponse extends BaseResponse {
    /**
     * Holds one entry per slot, each an opening time; the list carries no end times.
     */
    private final List<Long> mTimeslotOpeningTs;
    /**
     * One duration applies to every slot, and because it is boxed it may be null. If the openings
     * are also in seconds, an opening of 3600 with a duration of 900 gives a slot that ends at
     * 4500.
     */
    private final Long mTimeslotDurationSec;
    private final TimeslotFormatType mTimeslotFormatType;
    /**
     * Read from timeslot_method, in the singular, so this field holds one method name.
     * PrescheduledTimeslotsMethodsResponse, by contrast, lists supported_timeslots_methods.
     */
    private final String mTimeSlotMethod;
    private final List<RecurringOption> mSeriesTypes;
    /**
     * Operating days are plain strings with no enum check, so their format is whatever the server
     * sends.
     */
    private final List<String> mOperatingDays;
    private final String mPrescheduledSelectorHeader;
    private final String mPrescheduledSelectorSubHeader;
    private final String mPrescheduledSelectorCallToAction;
    private final String mPrescheduledSelectionButtonText;
    /**
     * Both flags are primitive booleans, so under Jackson's default settings a reply that lacks
     * either key gives false.
     */
    private final boolean mAllowEmptyEndDateTimestamp;
    private final boolean mPredeterminedSingleTimeslot;

    @JsonCreator
    public PrescheduledTimeslotsResponse(@JsonProperty("uuid") String uuid,
                                         @JsonProperty("timeslot_opening_ts") List<Long> timeslotOpeningTs,
                                         @JsonProperty("timeslot_duration_sec") Long timeslotDurationSec,
                                         @JsonProperty("timeslot_format_type") TimeslotFormatType timeslotFormatType,
                                         @JsonProperty("timeslot_method") String timeSlotMethod,
                                         @JsonProperty("series_types") List<RecurringOption> seriesTypes,
                                         @JsonProperty("operating_days") List<String> operatingDays,
                                         @JsonProperty("prescheduled_selector_header") String prescheduledSelectorHeader,
                                         @JsonProperty("prescheduled_selector_sub_header") String prescheduledSelectorSubHeader,
                                         @JsonProperty("prescheduled_selector_call_to_action") String prescheduledSelectorCallToAction,
                                         @JsonProperty("prescheduled_selection_button_text") String prescheduledSelectionButtonText,
                                         @JsonProperty("allow_empty_end_date_timestamp") boolean allowEmptyEndDateTimestamp,
                                         @JsonProperty("predetermined_single_timeslot") boolean predeterminedSingleTimeslot) {
        super(uuid);
        mTimeslotOpeningTs = timeslotOpeningTs;
        mTimeslotDurationSec = timeslotDurationSec;
        mTimeslotFormatType = timeslotFormatType;
        mTimeSlotMethod = timeSlotMethod;
        mSeriesTypes = seriesTypes;
        mOperatingDays = operatingDays;
        mPrescheduledSelectorHeader = prescheduledSelectorHeader;
        mPrescheduledSelectorSubHeader = prescheduledSelectorSubHeader;
        mPrescheduledSelectorCallToAction = prescheduledSelectorCallToAction;
        mPrescheduledSelectionButtonText = prescheduledSelectionButtonText;
        mAllowEmptyEndDateTimestamp = allowEmptyEndDateTimestamp;
        mPredeterminedSingleTimeslot = predeterminedSingleTimeslot;
    }

    @JsonProperty("timeslot_opening_ts")
    public List<Long> getTimeslotOpeningTs() {
        return mTimeslotOpeningTs;
    }

    @JsonProperty("timeslot_duration_sec")
    public Long getTimeslotDurationSec() {
        return mTimeslotDurationSec;
    }

    @JsonProperty("timeslot_format_type")
    public TimeslotFormatType getTimeslotFormatType() {
        return mTimeslotFormatType;
    }

    /**
     * The getter keeps the capital S of TimeSlot, and the annotation pins the JSON key to
     * timeslot_method regardless of the Java name.
     */
    @JsonProperty("timeslot_method")
    public String getTimeSlotMethod() {
        return mTimeSlotMethod;
    }

    @JsonProperty("series_types")
    public List<RecurringOption> getSeriesTypes() {
        return mSeriesTypes;
    }

    @JsonProperty("operating_days")
    public List<String> getOperatingDays() {
        return mOperatingDays;
    }

    @JsonProperty("prescheduled_selector_header")
    public String getPrescheduledSelectorHeader() {
        return mPrescheduledSelectorHeader;
    }

    @JsonProperty("prescheduled_selector_sub_header")
    public String getPrescheduledSelectorSubHeader() {
        return mPrescheduledSelectorSubHeader;
    }

    @JsonProperty("prescheduled_selector_call_to_action")
    public String getPrescheduledSelectorCallToAction() {
        return mPrescheduledSelectorCallToAction;
    }

    @JsonProperty("prescheduled_selection_button_text")
    public String getPrescheduledSelectionButtonText() {
        return mPrescheduledSelectionButtonText;
    }

    /**
     * Jackson would detect these is-prefixed getters even without an annotation; the annotation
     * fixes the snake_case key.
     */
    @JsonProperty("allow_empty_end_date_timestamp")
    public boolean isAllowEmptyEndDateTimestamp() {
        return mAllowEmptyEndDateTimestamp;
    }

    @JsonProperty("predetermined_single_timeslot")
    public boolean isPredeterminedSingleTimeslot() {
        return mPredeterminedSingleTimeslot;
    }
}
