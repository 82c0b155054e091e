/*
 * Carries city information read from the "city_info" key; the field is named after that key, and
 * the getter returns the City object exactly as Jackson built it.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.location.City;
import via.rider.infra.frontend.response.BaseResponse;

public class GetCityResponse extends BaseResponse {
    private final City mCityInfo;

    @JsonCreator
    public GetCityResponse(@JsonProperty("uuid") String uuid,
                           @JsonProperty("city_info") City cityInfo) {
        super(uuid);
        mCityInfo = cityInfo;
    }

    @JsonProperty("city_info")
    public City getCityInfo() {
        return mCityInfo;
    }
}
