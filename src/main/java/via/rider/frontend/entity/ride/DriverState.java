/*
 * Pairs a driver-state kind with a title and a subtitle for display. All three are read from and
 * written under the same keys.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class DriverState implements Serializable {
    /**
     * Mapped by constant name, so only "regular" or "reassigning", in exactly that case, parse.
     * Jackson's default enum handling rejects other strings, and a missing key leaves null.
     */
    private final DriverStateType mDriverStateType;
    private final String mTitle;
    private final String mSubTitle;

    @JsonCreator
    public DriverState(@JsonProperty("driver_state_type") DriverStateType driverStateType,
                       @JsonProperty("title") String title,
                       @JsonProperty("sub_title") String subTitle) {
        mDriverStateType = driverStateType;
        mTitle = title;
        mSubTitle = subTitle;
    }

    @JsonProperty("driver_state_type")
    public DriverStateType getDriverStateType() {
        return mDriverStateType;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("sub_title")
    public String getSubTitle() {
        return mSubTitle;
    }
}
