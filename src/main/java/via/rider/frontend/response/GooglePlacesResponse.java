/*
 * Carries a single GeocodedAddress, read from the result key of a place reply, together with the
 * uuid that is passed to BaseResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.google.GeocodedAddress;
import via.rider.infra.frontend.response.BaseResponse;

public class GooglePlacesResponse extends BaseResponse {

    private final GeocodedAddress mResult;

    /**
     * Jackson calls this constructor, and a reply without a result key leaves mResult null.
     */
    @JsonCreator
    public GooglePlacesResponse(@JsonProperty("uuid") String uuid,
                                @JsonProperty("result") GeocodedAddress result) {
        super(uuid);
        mResult = result;
    }

    /**
     * The place's details (its geometry), or null when Google found no such place.
     */
    @JsonProperty("result")
    public GeocodedAddress getResult() {
        return mResult;
    }
}
