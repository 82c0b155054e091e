/*
 * One on/off flag read through the annotated constructor. The field is a primitive boolean, so
 * under Jackson's default settings a missing key reads as false.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TaboolaNewsfeedConfig implements Serializable {
    private final boolean mShowTaboolaNewsfeed;

    @JsonCreator
    public TaboolaNewsfeedConfig(@JsonProperty("show_taboola_newsfeed") boolean showTaboolaNewsfeed) {
        mShowTaboolaNewsfeed = showTaboolaNewsfeed;
    }

    @JsonProperty("show_taboola_newsfeed")
    public boolean isShowTaboolaNewsfeed() {
        return mShowTaboolaNewsfeed;
    }
}
