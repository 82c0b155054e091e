/*
 * Carries recurring series and their individual rides, along with DisplayStatusConfig entries, a
 * pricing message and a flag that disables the edit-ride button. Jackson fills the five fields
 * through the annotated constructor, and each getter repeats its key, so output mirrors input.
 * Nothing here matches rides to series or statuses to rides.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.recurring.DisplayStatusConfig;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.infra.frontend.response.BaseResponse;

public class PrescheduledRecurringSeriesRidesResponse extends BaseResponse {
    /**
     * Here prescheduled_recurring_series is a list, while PrescheduledRecurringRideResponse reads
     * the same key as a single object, so the two payloads are not interchangeable.
     */
    private final List<PrescheduledRecurringSeries> mPrescheduledRecurringSeries;
    private final List<PrescheduledRecurringSeriesRide> mPrescheduledRecurringSeriesRides;
    /**
     * Read from display_status_info; the List suffix exists only in the Java name.
     */
    private final List<DisplayStatusConfig> mDisplayStatusInfoList;
    private final String mPricingMessage;
    /**
     * This is a primitive boolean, so under Jackson's defaults a reply without
     * disable_edit_ride_button yields false.
     */
    private final boolean mDisableEditRideButton;

    @JsonCreator
    public PrescheduledRecurringSeriesRidesResponse(@JsonProperty("uuid") String uuid,
                                                    @JsonProperty("prescheduled_recurring_series") List<PrescheduledRecurringSeries> prescheduledRecurringSeries,
                                                    @JsonProperty("prescheduled_recurring_series_rides") List<PrescheduledRecurringSeriesRide> prescheduledRecurringSeriesRides,
                                                    @JsonProperty("display_status_info") List<DisplayStatusConfig> displayStatusInfoList,
                                                    @JsonProperty("pricing_message") String pricingMessage,
                                                    @JsonProperty("disable_edit_ride_button") boolean disableEditRideButton) {
        super(uuid);
        mPrescheduledRecurringSeries = prescheduledRecurringSeries;
        mPrescheduledRecurringSeriesRides = prescheduledRecurringSeriesRides;
        mDisplayStatusInfoList = displayStatusInfoList;
        mPricingMessage = pricingMessage;
        mDisableEditRideButton = disableEditRideButton;
    }

    @JsonProperty("prescheduled_recurring_series")
    public List<PrescheduledRecurringSeries> getPrescheduledRecurringSeries() {
        return mPrescheduledRecurringSeries;
    }

    @JsonProperty("prescheduled_recurring_series_rides")
    public List<PrescheduledRecurringSeriesRide> getPrescheduledRecurringSeriesRides() {
        return mPrescheduledRecurringSeriesRides;
    }

    @JsonProperty("display_status_info")
    public List<DisplayStatusConfig> getDisplayStatusInfoList() {
        return mDisplayStatusInfoList;
    }

    @JsonProperty("pricing_message")
    public String getPricingMessage() {
        return mPricingMessage;
    }

    @JsonProperty("disable_edit_ride_button")
    public boolean shouldDisableEditRideButton() {
        return mDisableEditRideButton;
    }
}
