package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class PolygonPermissions implements Serializable {
    private final List<Integer> mAllowedPolygonIds;
    private final List<Integer> mExcludedPolygonIds;

    @JsonCreator
    public PolygonPermissions(@JsonProperty("allowed_polygon_ids") List<Integer> allowedPolygonIds,
                              @JsonProperty("excluded_polygon_ids") List<Integer> excludedPolygonIds) {
        mAllowedPolygonIds = allowedPolygonIds;
        mExcludedPolygonIds = excludedPolygonIds;
    }

    @JsonProperty("allowed_polygon_ids")
    public List<Integer> getAllowedPolygonIds() {
        return mAllowedPolygonIds;
    }

    @JsonProperty("excluded_polygon_ids")
    public List<Integer> getExcludedPolygonIds() {
        return mExcludedPolygonIds;
    }
}
