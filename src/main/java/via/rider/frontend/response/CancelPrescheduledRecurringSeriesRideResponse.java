/*
 * Holds the reply to cancelling a prescheduled recurring series: the uuid, handed to the
 * superclass, and a cancelled flag read from and written to the "cancelled" JSON key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class CancelPrescheduledRecurringSeriesRideResponse extends BaseResponse {
    /**
     * Boxed, so an absent "cancelled" key stays null rather than false; unboxing it without a
     * check throws NullPointerException.
     */
    private final Boolean mCancelled;

    @JsonCreator
    public CancelPrescheduledRecurringSeriesRideResponse(@JsonProperty("uuid") String uuid,
                                                         @JsonProperty("cancelled") Boolean cancelled) {
        super(uuid);
        mCancelled = cancelled;
    }

    @JsonProperty("cancelled")
    public Boolean getCancelled() {
        return mCancelled;
    }
}
