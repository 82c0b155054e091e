package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Passed along as the server sends it; the app reads only whether the passenger count may be
 * changed while waiting for the ride, the other keys are ignored when it is parsed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PassengerCountChangeInfo implements Serializable {

    @JsonProperty("should_disable_passenger_count_change_in_wfr")
    private boolean mShouldDisablePassengerCountChangeInWFR;

    public boolean shouldDisablePassengerCountChangeInWFR() {
        return mShouldDisablePassengerCountChangeInWFR;
    }
}
