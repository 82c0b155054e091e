/*
 * Tells the client whether to disable the edit ride button and which header text to show for a
 * prescheduled ride. The annotated constructor reads both values from the JSON.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class ValidatePrescheduledRideResponse extends BaseResponse {
    /**
     * A primitive, so a missing disable_edit_ride_button key gives false under Jackson's defaults,
     * which reads as not disabling the button.
     */
    private final boolean mDisableEditRideButton;
    private final String mHeaderText;

    @JsonCreator
    public ValidatePrescheduledRideResponse(@JsonProperty("uuid") String uuid,
                                            @JsonProperty("disable_edit_ride_button") boolean disableEditRideButton,
                                            @JsonProperty("header_text") String headerText) {
        super(uuid);
        mDisableEditRideButton = disableEditRideButton;
        mHeaderText = headerText;
    }

    /**
     * The text the scheduled ride's proposals list shows as its header; null for none.
     */
    @JsonProperty("header_text")
    public String getHeaderText() {
        return mHeaderText;
    }

    /**
     * The getter's name follows neither the is nor the get pattern, so this annotation is what
     * makes Jackson include it under this key.
     */
    @JsonProperty("disable_edit_ride_button")
    public boolean shouldDisableEditRideButton() {
        return mDisableEditRideButton;
    }
}
