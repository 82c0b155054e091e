/*
 * Describes a service area as three polygon lists, a set of global polygon settings and a map of
 * polyline styles. The annotated constructor reads each of these from its own JSON key. Nothing
 * here combines or checks the lists; they are stored and returned exactly as the server sent them.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.frontend.entity.location.PolygonGlobalSettings;
import via.rider.frontend.entity.location.PolylineStyle;
import via.rider.infra.frontend.response.BaseResponse;

public class ServiceAreaResponse extends BaseResponse {
    private final List<LocationPolygon> mServicePolygons;
    private final List<LocationPolygon> mMergedPolygons;
    /**
     * Read from the plain polygons key, separate from the service and merged lists; any of the
     * three lists may be null when its key is absent.
     */
    private final List<LocationPolygon> mPolygonList;
    private final PolygonGlobalSettings mPolygonGlobalSettings;
    /**
     * Keyed by the field names of the style_info JSON object, each mapped to a PolylineStyle. An
     * absent style_info key gives null, not an empty map.
     */
    private final Map<String, PolylineStyle> mStyleInfo;

    /**
     * All five values are optional under Jackson's defaults, so callers must null-check each
     * getter's result on its own.
     */
    @JsonCreator
    public ServiceAreaResponse(@JsonProperty("uuid") String uuid,
                               @JsonProperty("service_polygons") List<LocationPolygon> servicePolygons,
                               @JsonProperty("merged_polygons") List<LocationPolygon> mergedPolygons,
                               @JsonProperty("polygons") List<LocationPolygon> polygonList,
                               @JsonProperty("polygon_global_settings") PolygonGlobalSettings polygonGlobalSettings,
                               @JsonProperty("style_info") Map<String, PolylineStyle> styleInfo) {
        super(uuid);
        mServicePolygons = servicePolygons;
        mMergedPolygons = mergedPolygons;
        mPolygonList = polygonList;
        mPolygonGlobalSettings = polygonGlobalSettings;
        mStyleInfo = styleInfo;
    }

    @JsonProperty("service_polygons")
    public List<LocationPolygon> getServicePolygons() {
        return mServicePolygons;
    }

    @JsonProperty("merged_polygons")
    public List<LocationPolygon> getMergedPolygons() {
        return mMergedPolygons;
    }

    @JsonProperty("polygons")
    public List<LocationPolygon> getPolygonList() {
        return mPolygonList;
    }

    @JsonProperty("polygon_global_settings")
    public PolygonGlobalSettings getPolygonGlobalSettings() {
        return mPolygonGlobalSettings;
    }

    @JsonProperty("style_info")
    public Map<String, PolylineStyle> getStyleInfo() {
        return mStyleInfo;
    }
}
