/*
 * Holds one nullable Boolean read from "pop_up_display". The getter has no get/is prefix, so only
 * its @JsonProperty makes Jackson treat it as that property.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RiderBoardingPass implements Serializable {
    private final Boolean mPopUpDisplay;

    @JsonCreator
    public RiderBoardingPass(@JsonProperty("pop_up_display") Boolean popUpDisplay) {
        // Null when the key is missing, so unboxing it directly throws.
        mPopUpDisplay = popUpDisplay;
    }

    @JsonProperty("pop_up_display")
    public Boolean popUpDisplay() {
        return mPopUpDisplay;
    }
}
