/*
 * Carries a ride route from the server: the ordered path points under "route", the stop points
 * under "stops", and a distance in meters before a stop. The constructor sets the three values
 * once, and afterwards they are only read.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.RoutePoint;
import via.rider.frontend.entity.ride.StopPoint;
import via.rider.infra.frontend.response.BaseResponse;

public class GetRouteResponse extends BaseResponse {


    private final List<RoutePoint> mRoutePoints;
    private final List<StopPoint> mStopPoints;
    /**
     * This is an int, so under Jackson's default settings a missing key yields 0.
     */
    private final int mNotifyDistance;

    /**
     * There is no JsonCreator annotation here. Every parameter is named with JsonProperty, which
     * lets Jackson pick this constructor as the creator.
     */
    public GetRouteResponse(@JsonProperty("uuid") String uuid,
                            @JsonProperty("route") List<RoutePoint> routePoints,
                            @JsonProperty("stops") List<StopPoint> stopPoints,
                            @JsonProperty("meters_before_stop_notify") int notifyDistance) {
        super(uuid);
        mRoutePoints = routePoints;
        mStopPoints = stopPoints;
        mNotifyDistance = notifyDistance;
    }

    @JsonProperty("meters_before_stop_notify")
    public int getNotifyDistance() {
        return mNotifyDistance;
    }

    @JsonProperty("route")
    public List<RoutePoint> getRoutePoints() {
        return mRoutePoints;
    }

    @JsonProperty("stops")
    public List<StopPoint> getStopPoints() {
        return mStopPoints;
    }
}
