/*
 * Holds a city's id, name and centre point as read from JSON, written back under the same keys.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class City implements Serializable {
    /**
     * Boxed, so a missing "city_id" stays null.
     */
    private final Long mCityId;
    private final String mName;
    private final LatLng mCityCenter;

    @JsonCreator
    public City(@JsonProperty("city_id") Long cityId,
                @JsonProperty("name") String name,
                @JsonProperty("city_center") LatLng cityCenter) {
        mCityId = cityId;
        mName = name;
        mCityCenter = cityCenter;
    }

    /**
     * The city's name, as getName gives it.
     */
    @JsonIgnore
    public String getCityName() {
        // Without @JsonIgnore, Jackson would also write this getter out as a "cityName" key. With
        // it, the name goes out only once, under "name".
        return mName;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("name")
    public String getName() {
        return mName;
    }

    @JsonProperty("city_center")
    public LatLng getCityCenter() {
        return mCityCenter;
    }
}
