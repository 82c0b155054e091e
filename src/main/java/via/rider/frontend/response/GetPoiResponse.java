/*
 * Carries points of interest as a list read from "point_of_interests", spelled exactly so in both
 * constructor and getter; the list is kept as given and is null when the key is absent.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.location.PointOfInterest;
import via.rider.infra.frontend.response.BaseResponse;

public class GetPoiResponse extends BaseResponse {
    private final List<PointOfInterest> mPointOfInterests;

    @JsonCreator
    public GetPoiResponse(@JsonProperty("uuid") String uuid,
                          @JsonProperty("point_of_interests") List<PointOfInterest> pointOfInterests) {
        super(uuid);
        mPointOfInterests = pointOfInterests;
    }

    @JsonProperty("point_of_interests")
    public List<PointOfInterest> getPointOfInterests() {
        return mPointOfInterests;
    }
}
