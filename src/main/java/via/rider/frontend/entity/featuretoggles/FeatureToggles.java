/*
 * Holds two booleans read from allow_kiosk_booking and perform_3ds. Under Jackson's default
 * settings an absent key gives false, so a missing flag counts as off.
 */
package via.rider.frontend.entity.featuretoggles;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class FeatureToggles implements Serializable {
    private final boolean mAllowKioskBooking;
    private final boolean mPerform3ds;

    @JsonCreator
    public FeatureToggles(@JsonProperty("allow_kiosk_booking") boolean allowKioskBooking,
                          @JsonProperty("perform_3ds") boolean perform3ds) {
        mAllowKioskBooking = allowKioskBooking;
        mPerform3ds = perform3ds;
    }

    @JsonProperty("allow_kiosk_booking")
    public boolean allowKioskBooking() {
        return mAllowKioskBooking;
    }

    @JsonProperty("perform_3ds")
    public boolean shouldPerform3ds() {
        return mPerform3ds;
    }
}
