package via.rider.frontend.entity.directions;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

/**
 * One route of a directions answer. The app reads its overview polyline (the encoded points of
 * the whole route, under "points"); every other key is ignored when it is parsed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DirectionsRoute implements Serializable {

    @Nullable
    private Map<String, String> overviewPolyline;

    @JsonProperty("overview_polyline")
    public void setOverviewPolyline(@Nullable Map<String, String> overviewPolyline) {
        this.overviewPolyline = overviewPolyline;
    }

    /** The encoded polyline of the route, or null when the answer has none. */
    @Nullable
    public String getEncodedOverviewPolyline() {
        return overviewPolyline != null ? overviewPolyline.get("points") : null;
    }
}
