package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * How map points are clustered: the distance (in pixels) under which points join a cluster, and
 * the zoom range in which clustering applies (0 means no bound).
 */
public class ClusteringZoomConfig implements Serializable {

    private final int clusterDistance;
    private final int minZoom;
    private final int maxZoom;

    @JsonCreator
    public ClusteringZoomConfig(@JsonProperty("cluster_distance") int clusterDistance,
                                @JsonProperty("min_zoom") int minZoom,
                                @JsonProperty("max_zoom") int maxZoom) {
        this.clusterDistance = clusterDistance;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    @JsonProperty("cluster_distance")
    public int getClusterDistance() {
        return clusterDistance;
    }

    @JsonProperty("min_zoom")
    public int getMinZoom() {
        return minZoom;
    }

    @JsonProperty("max_zoom")
    public int getMaxZoom() {
        return maxZoom;
    }
}
