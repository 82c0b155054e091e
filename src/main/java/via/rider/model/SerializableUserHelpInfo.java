package via.rider.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * What the app remembers per account to help the rider: the last ride still waiting for the
 * rider's feedback (-1 when none) and whether the waive-surcharge notice was shown.
 */
public class SerializableUserHelpInfo implements Serializable {

    @JsonProperty("id")
    private final long id;

    @JsonProperty("lastRideId")
    private long lastRideId = -1L;

    @JsonProperty("waiveSurchargeThresholdShown")
    private boolean waiveSurchargeThresholdShown;

    @JsonCreator
    public SerializableUserHelpInfo(@JsonProperty("id") long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public long getLastRideId() {
        return lastRideId;
    }

    public void setLastRideId(long lastRideId) {
        this.lastRideId = lastRideId;
    }

    public boolean isWaiveSurchargeThresholdShown() {
        return waiveSurchargeThresholdShown;
    }

    public void setWaiveSurchargeThresholdShown(boolean waiveSurchargeThresholdShown) {
        this.waiveSurchargeThresholdShown = waiveSurchargeThresholdShown;
    }
}
