package via.rider.frontend.entity.rider.concessions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Concession implements Serializable {
    private final String mId;
    private final String mName;
    private final Boolean mIsEnabled;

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
}
