/*
 * Wraps one PolygonEvent value, so subscribers switch on getType() to tell GET_SERVICE_BOUND from
 * SERVICE_AREA_LOADED.
 */
package via.rider.eventbus.event;

/**
 * Something happened to the service area polygons.
 */
public class ServiceAreaEvent {

    public enum PolygonEvent {
        GET_SERVICE_BOUND,
        SERVICE_AREA_LOADED
    }

    private final PolygonEvent type;

    public ServiceAreaEvent(PolygonEvent type) {
        this.type = type;
    }

    public PolygonEvent getType() {
        return type;
    }
}
