/*
 * Pairs an origin and a destination LatLng for JSON; Jackson reads them through the constructor
 * and writes them as two nested objects through the getters.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class WalkingDirectionsRequest implements Serializable {
    private final LatLng mOrigin;
    private final LatLng mDestination;

    @JsonCreator
    public WalkingDirectionsRequest(@JsonProperty("origin") LatLng origin,
                                    @JsonProperty("destination") LatLng destination) {
        // Both points are stored as given, so a null origin or destination is written as JSON null
        // under Jackson's default inclusion.
        mOrigin = origin;
        mDestination = destination;
    }

    @JsonProperty("origin")
    public LatLng getOrigin() {
        return mOrigin;
    }

    @JsonProperty("destination")
    public LatLng getDestination() {
        return mDestination;
    }
}
