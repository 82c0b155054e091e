/*
 * Holds the target of a dynamic menu item's action, read from JSON: an id, a URL, a package name
 * and an optional prescheduled ride id. Jackson builds it through the annotated constructor and
 * writes the same snake_case keys back through the annotated getters, so both directions use one
 * set of names.
 */
package via.rider.frontend.entity.rider.dynamicmenu;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MenuActionData implements Serializable {
    private final String mId;
    private final String mUrl;
    private final String mPackageName;
    /**
     * A boxed Long, so an absent prescheduled_ride_id stays null rather than becoming 0.
     */
    private final Long mPrescheduledRideId;

    @JsonCreator
    public MenuActionData(@JsonProperty("id") String id,
                          @JsonProperty("url") String url,
                          @JsonProperty("package_name") String packageName,
                          @JsonProperty("prescheduled_ride_id") Long prescheduledRideId) {
        mId = id;
        mUrl = url;
        mPackageName = packageName;
        mPrescheduledRideId = prescheduledRideId;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }

    @JsonProperty("package_name")
    public String getPackageName() {
        return mPackageName;
    }

    @JsonProperty("prescheduled_ride_id")
    public Long getPrescheduledRideId() {
        return mPrescheduledRideId;
    }
}
