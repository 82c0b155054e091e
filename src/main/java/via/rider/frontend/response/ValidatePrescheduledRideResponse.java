package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class ValidatePrescheduledRideResponse extends BaseResponse {
    private final boolean mDisableEditRideButton;

    @JsonCreator
    public ValidatePrescheduledRideResponse(@JsonProperty("uuid") String uuid,
                                            @JsonProperty("disable_edit_ride_button") boolean disableEditRideButton) {
        super(uuid);
        mDisableEditRideButton = disableEditRideButton;
    }

    @JsonProperty("disable_edit_ride_button")
    public boolean shouldDisableEditRideButton() {
        return mDisableEditRideButton;
    }
}
