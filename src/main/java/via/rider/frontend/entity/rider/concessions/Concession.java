package via.rider.frontend.entity.rider.concessions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A concession the rider may hold (a reduced fare or special need), switched on or off for the
 * account. The switch can be changed on the client, as the concessions screen does for its
 * wheelchair row.
 */
public class Concession implements Serializable {

    private final String mId;
    private final String mName;
    private Boolean mIsEnabled;

    @JsonCreator
    public Concession(@JsonProperty("id") String id,
                      @JsonProperty("name") String name,
                      @JsonProperty("is_enabled") Boolean isEnabled) {
        mId = id;
        mName = name;
        mIsEnabled = isEnabled;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("name")
    public String getName() {
        return mName;
    }

    @JsonProperty("is_enabled")
    public Boolean getIsEnabled() {
        return mIsEnabled;
    }

    @JsonProperty("is_enabled")
    public void setIsEnabled(Boolean isEnabled) {
        mIsEnabled = isEnabled;
    }
}
