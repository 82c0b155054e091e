package via.rider.frontend.sharing.options;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A social network page to follow: the network's type and the page's URL.
 */
public class FollowUsOption {
    private final String mType;
    private final String mUrl;

    @JsonCreator
    public FollowUsOption(@JsonProperty("type") String type,
                          @JsonProperty("url") String url) {
        mType = type;
        mUrl = url;
    }

    @JsonProperty("type")
    public String getType() {
        return mType;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }
}
