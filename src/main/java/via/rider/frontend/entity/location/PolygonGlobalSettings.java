/*
 * Holds polygon settings read from JSON through the annotated constructor and written back through
 * the getters under the same snake_case keys: a map of permission sets, an error message string
 * and one flag. Each value is set once at construction and only read afterwards.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

public class PolygonGlobalSettings implements Serializable {
    /**
     * JSON object names arrive as strings and Jackson parses them into Integer keys, so a
     * non-numeric key fails deserialization; the getter returns this same map, not a copy.
     */
    private final Map<Integer, PolygonPermissions> mPolygonPermissionsMap;
    private final String mDestinationBlockedErrorMessage;
    private final boolean mUseMultipleOriginPolygons;

    @JsonCreator
    public PolygonGlobalSettings(@JsonProperty("polygon_permissions") Map<Integer, PolygonPermissions> polygonPermissionsMap,
                                 @JsonProperty("destination_blocked_error_message") String destinationBlockedErrorMessage,
                                 @JsonProperty("use_multiple_origin_polygons") boolean useMultipleOriginPolygons) {
        // A missing use_multiple_origin_polygons reads as false under Jackson's defaults, because
        // the parameter is a primitive boolean.
        mPolygonPermissionsMap = polygonPermissionsMap;
        mDestinationBlockedErrorMessage = destinationBlockedErrorMessage;
        mUseMultipleOriginPolygons = useMultipleOriginPolygons;
    }

    @JsonProperty("polygon_permissions")
    public Map<Integer, PolygonPermissions> getPolygonPermissionsMap() {
        return mPolygonPermissionsMap;
    }

    @JsonProperty("destination_blocked_error_message")
    public String getDestinationBlockedErrorMessage() {
        return mDestinationBlockedErrorMessage;
    }

    @JsonProperty("use_multiple_origin_polygons")
    public boolean isUseMultipleOriginPolygons() {
        return mUseMultipleOriginPolygons;
    }
}
