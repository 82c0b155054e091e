/*
 * Carries three lists of integer polygon ids under separate keys, built by Jackson through the
 * constructor and serialized through the matching getters; the class only stores them and applies
 * no rule between the lists.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class PolygonPermissions implements Serializable {
    private final List<Integer> mAllowedPolygonIds;
    private final List<Integer> mExcludedPolygonIds;
    private final List<Integer> mExcludedOriginPolygonIds;

    @JsonCreator
    public PolygonPermissions(@JsonProperty("allowed_polygon_ids") List<Integer> allowedPolygonIds,
                              @JsonProperty("excluded_polygon_ids") List<Integer> excludedPolygonIds,
                              @JsonProperty("excluded_origin_polygon_ids") List<Integer> excludedOriginPolygonIds) {
        // A list absent from the JSON stays null rather than empty, and each getter returns the
        // stored list itself, so callers must check for null and changes they make show up here.
        mAllowedPolygonIds = allowedPolygonIds;
        mExcludedPolygonIds = excludedPolygonIds;
        mExcludedOriginPolygonIds = excludedOriginPolygonIds;
    }

    @JsonProperty("allowed_polygon_ids")
    public List<Integer> getAllowedPolygonIds() {
        return mAllowedPolygonIds;
    }

    @JsonProperty("excluded_polygon_ids")
    public List<Integer> getExcludedPolygonIds() {
        return mExcludedPolygonIds;
    }

    @JsonProperty("excluded_origin_polygon_ids")
    public List<Integer> getExcludedOriginPolygonIds() {
        return mExcludedOriginPolygonIds;
    }
}
