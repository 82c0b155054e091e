/*
 * Wraps a Google Directions reply: a status value and the list of candidate routes. Jackson sets
 * both once through the constructor, and they are read back through getters bound to the same
 * keys.
 */
package via.rider.frontend.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.directions.Status;
import via.rider.frontend.entity.directions.DirectionsRoute;
import via.rider.infra.frontend.response.BaseResponse;

public class GoogleDirectionsResponse extends BaseResponse {


    private Status mStatus;
    private List<DirectionsRoute> mRoutes;

    @JsonCreator
    public GoogleDirectionsResponse(@JsonProperty("uuid") String uuid,
                                    @JsonProperty("status") Status status,
                                    @JsonProperty("routes") List<DirectionsRoute> routes) {
        super(uuid);
        mStatus = status;
        mRoutes = routes;
    }

    @JsonProperty("routes")
    public List<DirectionsRoute> getRoutes() {
        return mRoutes;
    }

    /**
     * Marked Nullable: the status is null when the reply has no "status" key.
     */
    @JsonProperty("status")
    @Nullable
    public Status getStatus() {
        return mStatus;
    }
}
